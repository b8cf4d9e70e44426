/*
 * Declares an empty class that has no members and extends nothing.
 */
package ru.pelraro.park.bughouse.websocket.socket_tasks;

public class ContinueGameTask {
}
