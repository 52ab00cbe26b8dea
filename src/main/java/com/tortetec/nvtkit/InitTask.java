package com.tortetec.nvtkit;

import com.tortetec.util.ParseResult;

/**
 * The kit's start: settles the statics NVTKitModel reads from the camera's replies. The state is
 * the camera's mode, or an INIT_FAIL code when the camera does not answer, refuses the mode query
 * or reports a mode the kit does not know.
 */
class InitTask implements Runnable {

	/** @param kit the kit being started; its state is static, so only the type ties the two. */
	InitTask(NVTKitModel kit) {
	}

	public void run() {
		NVTKitModel.isHeartbeat = NotifyChannel.devHeartBeat() != null;
		ParseResult mode = NotifyChannel.query(NotifyChannel.CMD_MODE);
		if (mode == null) {
			NVTKitModel.state = NVTKitModel.INIT_FAIL_CONNECTION_FAIL;
			return;
		}
		if (!"0".equals(mode.getStatus())) {
			NVTKitModel.state = NVTKitModel.INIT_FAIL_BAD_COMMAND;
			return;
		}
		if ("0".equals(mode.getValue()) || "1".equals(mode.getValue()) || "2".equals(mode.getValue())) {
			NVTKitModel.state = Integer.parseInt(mode.getValue());
		} else {
			NVTKitModel.state = NVTKitModel.INIT_FAIL_UNKNOWN_DEVICE;
			return;
		}
		String capability = NotifyChannel.qryDeviceCapForTVOut();
		int bits = capability == null ? 0 : Integer.parseInt(capability);
		NVTKitModel.isTvFormat = (bits & NotifyChannel.CAP_TV_OUT) != 0;
		NVTKitModel.isHeartbeatAble = (bits & NotifyChannel.CAP_HEARTBEAT) != 0;
		NVTKitModel.isSocketHeartbeatAble = (bits & NotifyChannel.CAP_SOCKET_HEARTBEAT) != 0;
		NVTKitModel.isSupGsensor = (bits & NotifyChannel.CAP_GSENSOR) != 0;
	}
}
