// Stand-in for the P2P tunnel SDK's session-info record (the SDK is not to be had); the app only names the type.
package com.tutk.IOTC;

public class sP2PTunnelSessionInfo {
}
