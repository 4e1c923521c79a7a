// Stand-in for the P2P tunnel SDK's API class (the SDK and its native library are not to be had): only the
// status callback interface that the app implements. The tunnel itself is in P2pTunnelAgent.
package com.tutk.IOTC;

public class P2PTunnelAPIs {
	public interface IP2PTunnelCallback {
		void onTunnelStatusChanged(int nErrCode, int nSID);

		void onTunnelSessionInfoChanged(sP2PTunnelSessionInfo object);
	}
}
