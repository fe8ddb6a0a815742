/*
 * Runs the real DownloadManager against a local HTTP server whose replies depend on mode, and
 * records every Range header the server receives. Each test then checks the task's final state,
 * the bytes on disk and the exact sequence of requests. Together these pin down how the download
 * thread resumes, retries and stops.
 */
package com.galtenor.lebian.base;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final byte[] body = new byte[10000];
	private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
	/**
	 * The stop mode, which the note leaves out, sends half the body, sets the current task to
	 * state 3 and then sends the rest.
	 */
	private volatile String mode = "range";//range: 支持Range；garbage: 总是200且内容不同；fail: 500
	private HttpServer server;
	private volatile DownloadTask current;
	private File file;

	@Before public void setUp() throws Exception {
		// The fixed seed 7 gives the same 10000 bytes on every run, so md5() is stable.
		new Random(7).nextBytes(body);
		// The sub folder does not exist yet, so freshDownload passes only if the download creates
		// it.
		file = new File(tmp.getRoot(), "sub/f.bin");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/f", this::handle);
		server.start();
	}

	@After public void tearDown() { server.stop(0); }

	private void handle(HttpExchange ex) throws java.io.IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		// String.valueOf turns a missing header into the text null, which is what the assertions
		// list for requests without a Range.
		ranges.add(String.valueOf(range));
		byte[] out = body;
		int code = 200;
		if(mode.equals("fail")) {
			code = 500;
			out = "boom".getBytes();
		} else if(mode.equals("stop")) {//写出一半后停止任务，再写剩下的
			ex.sendResponseHeaders(200, body.length);
			try(OutputStream os = ex.getResponseBody()) {
				os.write(body, 0, 5000);
				os.flush();
				current.state = 3;
				os.write(body, 5000, body.length-5000);
			}
			return;
		} else if(mode.equals("garbage")) {
			out = new byte[body.length];//同长度，读入就会损坏文件
		} else if(range != null) {
			// Only the open-ended form is handled: bytes=3000- gives from 3000 and a 206 reply
			// carrying the last 7000 bytes.
			int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
			if(from >= body.length) {
				ex.sendResponseHeaders(416, -1);
				ex.close();
				return;
			}
			code = 206;
			out = Arrays.copyOfRange(body, from, body.length);
			ex.getResponseHeaders().set("Content-Range", "bytes "+from+"-"+(body.length-1)+"/"+body.length);
		}
		ex.sendResponseHeaders(code, out.length);
		try(OutputStream os = ex.getResponseBody()) { os.write(out); }
	}

	private DownloadTask run(String md5) throws Exception {
		DownloadTask task = new DownloadTask(1, "http://127.0.0.1:"+server.getAddress().getPort()+"/f", file.getPath(), md5);
		current = task;
		List<DownloadTask> got = new CopyOnWriteArrayList<>();
		CountDownLatch done = new CountDownLatch(1);
		new DownloadManager(RuntimeEnvironment.getApplication()).start(task, t -> { got.add(t); done.countDown(); });
		assertTrue("listener not called", done.await(20, TimeUnit.SECONDS));
		// The pause gives a second onFinish time to arrive before the test insists on exactly one
		// call.
		Thread.sleep(100);
		assertEquals(Collections.singletonList(task), got);//只回调一次
		return task;
	}

	private String md5() throws Exception {
		StringBuilder sb = new StringBuilder();
		for(byte b : MessageDigest.getInstance("MD5").digest(body)) sb.append(String.format("%02X", b));
		return sb.toString();
	}

	private void writePrefix(int n) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), Arrays.copyOf(body, n));
	}

	@Test public void freshDownload() throws Exception {
		DownloadTask task = run(md5());//大写MD5，比较不区分大小写
		assertEquals(4, task.state);
		assertTrue(task.verify());
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
		assertEquals(Collections.singletonList("null"), ranges);
	}

	@Test public void resumesPartialFile() throws Exception {
		writePrefix(3000);
		DownloadTask task = run(md5());
		assertEquals(Collections.singletonList("bytes=3000-"), ranges);
		assertEquals(4, task.state);
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
	}

	@Test public void fullFileOnDiskNotReadAgain() throws Exception {
		writePrefix(body.length);
		// The garbage mode ignores Range, so both requests get a 200 with 10000 zero bytes; the
		// file stays intact only if neither reply is written over it.
		mode = "garbage";
		DownloadTask task = run(md5());
		assertEquals(4, task.state);
		assertEquals(Arrays.asList("bytes=10000-", "null"), ranges);
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
	}

	@Test public void failsAfterThreeTries() throws Exception {
		mode = "fail";
		DownloadTask task = run(md5());
		assertEquals(5, task.state);
		// Three 500 replies, no fourth try, and no file left behind.
		assertEquals(3, ranges.size());
		assertFalse(file.exists());

		mode = "range";
		ranges.clear();
		task = run("00000000000000000000000000000000");
		assertEquals(5, task.state);
		assertEquals(Arrays.asList("null", "bytes=0-", "bytes=0-"), ranges);//重试时删除旧文件从0开始
	}

	@Test public void stoppedMidTransferStaysStopped() throws Exception {
		// The task turns to state 3 while bytes are still arriving; the download must end there
		// without another request.
		mode = "stop";
		DownloadTask task = run(md5());
		assertEquals(3, task.state);
		assertEquals(Collections.singletonList("null"), ranges);//不再重试
	}
}
