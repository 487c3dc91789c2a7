// Stand-in for the push SDK's NNIConnectedData: the NNI server address a lookup server hands out.
package com.nhn.nni.network;

/**
 * There is no lookup server here, so no address is ever handed out: the addresses stay null and
 * the ports 0.
 */
public class NNIConnectedData {

    private static final NNIConnectedData INSTANCE = new NNIConnectedData();

    private byte[] connectIpAddress;
    private int connectPort;
    private byte[] alternativeConnectIpAddress;
    private int alternativeConnectPort;
    private boolean alternativeConnect;

    public static NNIConnectedData getInstance() {
        return INSTANCE;
    }

    public byte[] getConnectIpAddress() {
        return connectIpAddress;
    }

    public int getConnectPort() {
        return connectPort;
    }

    public byte[] getAlternativeConnectIpAddress() {
        return alternativeConnectIpAddress;
    }

    public int getAlternativeConnectPort() {
        return alternativeConnectPort;
    }

    public void setAlternativeConnect(boolean alternativeConnect) {
        this.alternativeConnect = alternativeConnect;
    }
}
