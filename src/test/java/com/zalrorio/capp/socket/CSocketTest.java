/*
 * Tests CSocket against a real ServerSocket on loopback. The socket writes outgoing messages as
 * raw bytes and reads answers as frames: a 4-byte big-endian length followed by the body. Each
 * direction can be enciphered with its own RC4 key. connect() builds a fresh CSocket per test and
 * waits for the connection-success event on CEventCenter. Tests accept the server side themselves
 * when they need it. stop() stops the threads, waits for every reader and writer thread to die,
 * and only then closes the peers and the server.
 */
package com.zalrorio.capp.socket;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.fennoren.hehe.AppHarness;

import com.zalrorio.event.CEventCenter;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CSocketTest extends AppHarness {

	/**
	 * Copy-on-write lists, because the socket's threads append while the test thread reads.
	 */
	private final List<String> answers = new CopyOnWriteArrayList<>();
	private final List<Integer> events = new CopyOnWriteArrayList<>();
	private final List<Socket> peers = new CopyOnWriteArrayList<>();
	private ServerSocket server;
	private CSocket socket;

	@Before
	public void connect() throws Exception {
		// Port 0 takes a free port. A backlog of 2 holds both the fixture's connection and a
		// second client's until the test accepts them.
		server = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"));
		// A 10 s accept timeout makes a missing connection fail the test instead of hanging it.
		server.setSoTimeout(10000);
		CEventCenter.registerEventListener((topic, code, arg1, obj) -> events.add(code),
				new String[] { SocketConfig.EVENT_NETWORK });
		socket = new CSocket(new SocketConfig("127.0.0.1", server.getLocalPort(), new SocketResponse<byte[]>() {
			@Override
			public void onResponse(byte[] msg) {
				answers.add(new String(msg, UTF_8));
			}
		}, null));
		// The connection completes into the backlog, so success is reported before any accept
		// call.
		waitFor("the connection", () -> events.contains(SocketConfig.MSG_CONNECTION_SUCCESSED));
	}

	@After
	public void stop() throws Exception {
		socket.stopThreads();
		// stopThreads leaves the reader in select; it must end before the peers close
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Up to 100 rounds of interrupt plus a 50 ms join gives about 5 s per thread before
			// giving up.
			for (int i = 0; (t instanceof SocketInputThread || t instanceof SocketOutputThread) && t.isAlive() && i < 100; i++) {
				t.interrupt();
				t.join(50);
			}
		}
		for (Socket peer : peers) {
			peer.close();
		}
		server.close();
	}

	/**
	 * Reads a private Thread field of CSocket by reflection, so tests can join or inspect that
	 * thread.
	 */
	private static Thread thread(CSocket socket, String name) throws Exception {
		Field field = CSocket.class.getDeclaredField(name);
		field.setAccessible(true);
		return (Thread) field.get(socket);
	}

	private Socket accept() throws Exception {
		Socket peer = server.accept();
		peer.setSoTimeout(10000);
		// No-delay sends small writes as separate segments, which the split-frame test relies on.
		peer.setTcpNoDelay(true);
		peers.add(peer);
		return peer;
	}

	@Test
	public void sendsAndReadsFramedAnswersAlsoEncipheredAndInPieces() throws Exception {
		Socket peer = accept();
		socket.sendMsg("hello".getBytes(UTF_8));
		// Exactly five bytes arrive for "hello", which shows that sends carry no length prefix.
		assertEquals("hello", new String(peer.getInputStream().readNBytes(5), UTF_8));
		socket.setSendKey(new RC4("up"));
		socket.sendMsg("secret".getBytes(UTF_8));
		ByteBuffer sent = ByteBuffer.wrap(peer.getInputStream().readNBytes(6));
		// A fresh RC4 with the same key yields the same keystream, so applying it to the received
		// bytes restores the text.
		new RC4("up").crypt(sent, 0, 6);
		assertEquals("secret", new String(sent.array(), UTF_8));

		OutputStream out = peer.getOutputStream();
		out.write(new byte[] { 0, 0, 0, 2, 'h', 'i' });
		waitFor("the plain answer", () -> answers.size() == 1);
		socket.setReceivedKey(new RC4("down"));
		// A length of 11 plus 11 body bytes makes 15. The whole frame, length field included, is
		// enciphered with the receive key.
		ByteBuffer frame = ByteBuffer.allocate(4 + 11).putInt(11).put("piece by pc".getBytes(UTF_8));
		new RC4("down").crypt(frame, 0, 15);
		// Offset and length pairs 0+2, 2+2, 4+5 and 9+6 cover all 15 bytes and split both the
		// length field and the body. The 50 ms pauses let each piece arrive on its own.
		for (int[] part : new int[][] { { 0, 2 }, { 2, 2 }, { 4, 5 }, { 9, 6 } }) {
			out.write(frame.array(), part[0], part[1]);
			out.flush();
			Thread.sleep(50);
		}
		waitFor("the enciphered answer", () -> answers.size() == 2);
		assertEquals(List.of("hi", "piece by pc"), answers);
	}

	@Test
	public void sendsTheSameArrayTwiceEnciphered() throws Exception {
		Socket peer = accept();
		socket.setSendKey(new RC4("up"));
		RC4 key = new RC4("up");
		byte[] heartbeat = "HB".getBytes(UTF_8);
		// Sending the same array twice checks that enciphering does not alter it in place;
		// otherwise the second send would carry already-enciphered bytes. One key instance
		// deciphers both sends, so the stream must continue across them.
		for (int i = 0; i < 2; i++) {
			socket.sendMsg(heartbeat);
			ByteBuffer sent = ByteBuffer.wrap(peer.getInputStream().readNBytes(2));
			key.crypt(sent, 0, 2);
			assertEquals("HB", new String(sent.array(), UTF_8));
		}
	}

	@Test
	public void reconnectsAfterAFailedSend() throws Exception {
		Socket first = accept();
		socket.sendMsg(new byte[] { 'a' });
		assertEquals('a', first.getInputStream().read());
		// A linger of 0 makes close send a reset, so the client's next write fails instead of
		// sitting in a buffer.
		first.setSoLinger(true, 0);
		first.close();
		// This send is expected to fail, raise MSG_SEND_FAILED and lead to a reconnect, which the
		// next accept picks up.
		socket.sendMsg(new byte[] { 'b' });
		Socket second = accept();
		socket.sendMsg(new byte[] { 'c' });
		assertEquals('c', second.getInputStream().read());
		assertTrue(events.contains(SocketConfig.MSG_SEND_FAILED));
	}

	@Test
	public void sendsWhatIsSentRightAfterConstruction() throws Exception {
		CSocket early = new CSocket(new SocketConfig("127.0.0.1", server.getLocalPort(), null, null));
		early.sendMsg(new byte[] { 'e' });
		// The first accept takes the fixture's queued connection; the second takes early's.
		accept();
		assertEquals('e', accept().getInputStream().read());
		early.release();
	}

	@Test
	public void releaseClosesTheConnection() throws Exception {
		Socket peer = accept();
		socket.release();
		assertEquals(-1, peer.getInputStream().read());
	}

	@Test
	public void theWriterEndsWhenStoppedAsItSends() throws Exception {
		accept();
		// The listener stops the threads from inside a network event raised by the send, so the
		// stop arrives while the writer is mid-send.
		CEventCenter.registerEventListener((topic, code, arg1, obj) -> socket.stopThreads(),
				new String[] { SocketConfig.EVENT_NETWORK });
		socket.sendMsg(new byte[] { 'a' });
		Thread writer = thread(socket, "mOutThread");
		writer.join(2000);
		assertFalse(writer.isAlive());
	}

	@Test
	public void aStopWhileConnectingHolds() throws Exception {
		CountDownLatch connected = new CountDownLatch(1);
		CountDownLatch stopped = new CountDownLatch(1);
		// The listener blocks inside the first network event until the test has called
		// stopThreads, so the stop lands while the socket is still connecting.
		CEventCenter.registerEventListener((topic, code, arg1, obj) -> {
			connected.countDown();
			try {
				stopped.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}, new String[] { SocketConfig.EVENT_NETWORK });
		CSocket late = new CSocket(new SocketConfig("127.0.0.1", server.getLocalPort(), null, null));
		connected.await();
		late.stopThreads();
		stopped.countDown();
		for (String name : new String[] { "mInputThread", "mOutThread" }) {
			Thread t = thread(late, name);
			waitFor(name + " to end", () -> t.getState() == Thread.State.TERMINATED);
		}
		// release frees late's connection once both of its threads have ended.
		late.release();
	}
}
