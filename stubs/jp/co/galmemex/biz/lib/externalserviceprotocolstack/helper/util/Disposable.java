/*
 * Stand-in for the external-service protocol library, which no registry serves.
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util;

/**
 * A function object that holds resources until the stub is disposed.
 */
public interface Disposable {

    void dispose();
}
