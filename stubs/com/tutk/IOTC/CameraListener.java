package com.tutk.IOTC;

/**
 * Stand-in for the P2P SDK's snapshot listener: told the path once a snapshot file is written.
 */
public interface CameraListener {

    void OnSnapshotComplete(String filePath);
}
