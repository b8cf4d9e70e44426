package ru.pelraro.park.bughouse.network.service;

import java.util.Map;

import ru.pelraro.park.bughouse.network.resources.Resource;

/**
 * A processed reply: the server's "code" (or 0 when the call failed) and the parsed resources.
 */
public class Response {
    private final int mStatus;
    private final Map<String, Resource> mData;

    public Response(int status, Map<String, Resource> data) {
        mStatus = status;
        mData = data;
    }

    public int getStatus() {
        return mStatus;
    }

    public Map<String, Resource> getData() {
        return mData;
    }
}
