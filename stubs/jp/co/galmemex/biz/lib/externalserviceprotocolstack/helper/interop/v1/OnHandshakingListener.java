/*
 * Stand-in for the external-service protocol library, which no registry serves.
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v1;

/**
 * Called when a client's handshake reaches the stub.
 */
public interface OnHandshakingListener {

    void onHandshaking();
}
