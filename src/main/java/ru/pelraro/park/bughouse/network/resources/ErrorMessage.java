/*
 * Wraps a single error text from a failed request; the text may be empty when the server sent
 * none.
 */
package ru.pelraro.park.bughouse.network.resources;

public class ErrorMessage implements Resource {
    private final String mMessage;

    public ErrorMessage(String message) {
        this.mMessage = message;
    }

    public String getmMessage() {
        return mMessage;
    }
}
