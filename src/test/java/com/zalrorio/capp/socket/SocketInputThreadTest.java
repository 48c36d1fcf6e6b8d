/*
 * Tests SocketInputThread on its own, reading from a TCPClient connected to a loopback
 * ServerSocket. connect() opens the client, accepts the server side as the peer, and starts the
 * reader with a handler that collects each frame as UTF-8 text. stop() clears the start flag and
 * interrupts the reader until it ends, and only then closes the sockets. Each frame is a 4-byte
 * big-endian length followed by that many bytes.
 */
package com.zalrorio.capp.socket;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.fennoren.hehe.AppHarness;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SocketInputThreadTest extends AppHarness {

	private final List<String> got = new CopyOnWriteArrayList<>();
	private ServerSocket server;
	private Socket peer;
	private TCPClient client;
	private SocketInputThread reader;

	@Before
	public void connect() throws Exception {
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		server.setSoTimeout(10000);
		client = new TCPClient("127.0.0.1", server.getLocalPort());
		client.init();
		peer = server.accept();
		reader = new SocketInputThread(client, new SocketResponse<byte[]>() {
			@Override
			public void onResponse(byte[] msg) {
				got.add(new String(msg, UTF_8));
			}
		});
		reader.start();
	}

	@After
	public void stop() throws Exception {
		reader.setStart(false);
		for (int i = 0; reader.isAlive() && i < 100; i++) {
			reader.interrupt();
			reader.join(50);
		}
		peer.close();
		server.close();
	}

	@Test
	public void splitsOnePacketIntoItsFramesEmptyAndLargerThanTheBufferOnes() throws Exception {
		char[] big = new char[3000];
		Arrays.fill(big, 'x');
		// One write carries three frames: 3000 + 4 bytes for the big one, 4 for the empty one and
		// 4 + 2 for "hi", 3014 in all.
		ByteBuffer packet = ByteBuffer.allocate(3000 + 4 + 4 + 6).putInt(3000).put(new String(big).getBytes(UTF_8))
				.putInt(0).putInt(2).put("hi".getBytes(UTF_8));
		peer.getOutputStream().write(packet.array());
		waitFor("three frames", () -> got.size() == 3);
		assertEquals(List.of(new String(big), "", "hi"), got);
	}

	@Test
	public void aNegativeLengthIsRefusedWithTheRestOfItsPacket() throws Exception {
		// Length 1 and "a" (5 bytes), then length -1 (4), then length 1 and "b" (5). allocate(15)
		// leaves one zero byte after "b".
		peer.getOutputStream().write(ByteBuffer.allocate(15).putInt(1).put((byte) 'a').putInt(-1).putInt(1)
				.put((byte) 'b').array());
		waitFor("the frame before it", () -> got.size() == 1);
		reader.join(200);
		// The reader keeps running after the bad length, yet "b" from the same write never reaches
		// the handler.
		assertTrue(reader.isAlive());
		assertEquals(List.of("a"), got);
	}

	@Test
	public void closesTheConnectionTheServerClosed() throws Exception {
		peer.close();
		waitFor("the connection closed", () -> !client.isConnect());
	}

	@Test
	public void outlivesANetworkDropThatResetsTheConnection() throws Exception {
		// Four zero bytes form one frame of length 0, delivered as an empty string, which proves
		// the reader is working.
		peer.getOutputStream().write(new byte[4]);
		waitFor("the reader at work", () -> got.size() == 1);
		// Marks the network offline before the reset, so the reader meets the reset with no
		// network.
		setOnline(false);
		peer.setSoLinger(true, 0);
		peer.close();
		waitFor("the connection closed", () -> !client.isConnect());
		reader.join(200);
		assertTrue(reader.isAlive());
	}
}
