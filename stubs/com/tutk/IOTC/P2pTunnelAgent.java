// Stand-in for the P2P tunnel (the tunnel service and its native library are not to be had): a box answers to a
// UID when the system property "tunnel.<uid>" names its address, e.g. tunnel.ABC123=127.0.0.1:80 (runs: -D...,
// tests: System.setProperty). P2pTunnelStart then forwards 127.0.0.1:ConstantUtils.localport to that box over
// plain sockets; other UIDs, or a box that does not accept a connection, are refused. The password is not checked.
package com.tutk.IOTC;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.elnenix.sskcloud.utils.ConstantUtils;

public class P2pTunnelAgent {
	public static final String BOX_PREFIX = "tunnel.";
	private ServerSocket listener;
	private Thread acceptor;
	private final List<Closeable> open = Collections.synchronizedList(new ArrayList<Closeable>());

	/** Opens the tunnel to the box answering to uid: 1 on success, a negative code on failure. */
	public int P2pTunnelStart(String uid, String password) {
		P2pTunnelStop();
		String address = System.getProperty(BOX_PREFIX + uid);
		if (address == null || address.lastIndexOf(':') < 0) {
			return -1;
		}
		final InetSocketAddress box = new InetSocketAddress(address.substring(0, address.lastIndexOf(':')),
				Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
		Socket probe = new Socket();
		try {
			probe.connect(box, 3000);
		} catch (IOException e) {
			return -2;
		} finally {
			close(probe);
		}
		final ServerSocket server;
		try {
			server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), ConstantUtils.localport));
		} catch (IOException e) {
			return -3;
		}
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!server.isClosed()) {
					Socket client, remote = new Socket();
					try {
						client = server.accept();
					} catch (IOException e) {
						continue;
					}
					track(client, remote);
					try {
						remote.connect(box, 3000);
					} catch (IOException e) {
						finish(client, remote);
						continue;
					}
					pump(client, remote);
					pump(remote, client);
				}
			}
		}, "tunnel-accept");
		accept.setDaemon(true);
		synchronized (this) {
			listener = server;
			acceptor = accept;
		}
		accept.start();
		return 1;
	}

	/** Closes the listener and every forwarded connection. */
	public synchronized void P2pTunnelStop() {
		if (listener != null) {
			close(listener);
			listener = null;
			try {
				acceptor.join(3000); // the port is free once the accept loop has left
			} catch (InterruptedException e) {
			}
		}
		synchronized (open) {
			for (Closeable c : open) {
				close(c);
			}
			open.clear();
		}
	}

	private void track(Socket a, Socket b) {
		open.add(a);
		open.add(b);
	}

	private void finish(Socket a, Socket b) {
		close(a);
		close(b);
		open.remove(a);
		open.remove(b);
	}

	private void pump(final Socket from, final Socket to) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[8192];
				try {
					InputStream in = from.getInputStream();
					OutputStream out = to.getOutputStream();
					for (int n; (n = in.read(buf)) >= 0;) {
						out.write(buf, 0, n);
						out.flush();
					}
					to.shutdownOutput();
					if (from.isOutputShutdown()) {
						finish(from, to);
					}
				} catch (IOException e) {
					finish(from, to);
				}
			}
		}, "tunnel-pump");
		t.setDaemon(true);
		t.start();
	}

	private static void close(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}
}
