/*
 * Stand-in for the external-service protocol library, which no registry serves.
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol;

/**
 * An event posted to the client: its name and its data string.
 */
public class EventInfo {

    private final String mName;

    private final String mData;

    public EventInfo(final String name, final String data) {
        mName = name;
        mData = data;
    }

    public String getName() {
        return mName;
    }

    public String getData() {
        return mData;
    }
}
