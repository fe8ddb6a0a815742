/*
 * Runs one download task on its own thread, streaming an HTTP response into the task's save file
 * and resuming with a Range request when a partial file exists. The shared task's state field
 * steers the loop: 2 while downloading, 3 when stopped from outside, 4 when done and 5 on failure.
 * Each pass increments retryCount, so at most three attempts run; a stop or completion ends the
 * loop early, and finish is then called on the manager.
 */
package com.galtenor.lebian.base;

import android.content.Context;

import com.galtenor.lebian.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载线程
 */
class DownloadThread extends Thread {
	public static final String TAG = "d";
	private DownloadManager manager;
	private DownloadTask task;
	private Context context;

	DownloadThread( DownloadManager manager, DownloadTask task,Context context) {
		super("DownloadThread"+task.id);
		this.manager = manager;
		this.task = task;
		this.context = context;
	}

	@Override
	public void run() {
		//最多重试三次；已下载完成（状态4）则结束
		while(++task.retryCount <= 3 && task.state != 4){
			Logger.log(TAG,"url="+task.url+", save="+task.savePath+", retry="+task.retryCount);
			
			BufferedInputStream input = null;
			RandomAccessFile output = null;
			HttpURLConnection conn = null;
			try {
				//任务被停止（状态3）
				if(task.state == 3)
					break;
				
				task.state = 2;//下载中
				URL target = new URL(task.url);
				
				conn = NetworkUtil.openConnection(target,context);
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(60*1000);
				conn.setReadTimeout(60*1000);
				conn.setRequestProperty("Accept-Encoding","identity");//每次断点请求，服务器不确定使用不同的压缩包，所以设置为"identity"
				
				//计算断点
				File temp = new File(task.savePath);
				temp.getParentFile().mkdirs();
				boolean exists = temp.exists();
				long already;
				if(exists){//目标文件存在，继续断点下载
					// On a retry the leftover file is deleted, so the length read next is 0 and
					// the Range header becomes "bytes=0-".
					if(task.retryCount > 1)//重试时删除上次未完成的文件，重新下载
						temp.delete();
					already = temp.length();//上次剩余的
					conn.setRequestProperty("Range", "bytes="+already+"-");//获取剩余的部分
					int respCode = conn.getResponseCode();//206 部分数据；200 全部数据
					// A server that ignores Range answers 200; the file is then kept only if its
					// length equals the full content length and verify passes, otherwise it is
					// deleted and downloading restarts at byte 0.
					if(respCode != HttpURLConnection.HTTP_PARTIAL) {
						conn.disconnect();	//不支持断点，重来吧
						//重新连接
						conn = NetworkUtil.openConnection(target,context);
						//无论读取什么，都需要验证；关闭服务器压缩
						conn.setRequestProperty("Accept-Encoding","identity");
						//再次判断文件完整性（可能服务器没响应206，而直接返回相同数据了）
						long fullLength = conn.getContentLength();//完整的大小
						if(already == fullLength && task.verify()) {//再次验证成功，即为下载完成
							task.state = 4;//下载完成
							conn.disconnect();
							break;//结束退出
						}
						temp.delete();
						//继续下载
						already = 0;
					}
				}else{//不存在，重新下载
					already = 0;
				}
				
				if(task.state == 4) {
					continue;
				}
				byte[] buffer = new byte[4*1024];//每次读取4096字节
				int len = -1;
				
				long length = conn.getContentLength();//连接的实际大小
				// Adds the bytes already on disk to what this response sends, e.g. 300 on disk
				// plus 700 sent gives 1000.
				long max = length + already;//文件总大小
				
				input = new BufferedInputStream(conn.getInputStream());//数据读取（以流的形式）
				
				output = new RandomAccessFile(temp, "rw");//创建或重写一个文件
				// Seeking past the existing bytes makes a resumed response append instead of
				// overwriting.
				output.seek(already);//跳过已经下载过的开始存储
				
				int progress = 0, progressOld = 0;//进度；防抖
				while((len=input.read(buffer)) != -1) {
					//停止
					if(task.state == 3)
						break;
					
					//读写数据
					already += len;
					output.write(buffer, 0, len);
					
					// E.g. already 500 of max 1000 gives 50.
					progress = (int) ((float)already / max * 100);
					if(progress != progressOld) {
						progressOld = progress;
					}
				}

				// Verify runs even after a stop; a stopped download that fails it stays stopped
				// (state 3), as in the catch below.
				boolean hasCheckVerify = task.verify();
				if(!hasCheckVerify){
					if(task.state != 3)
						task.state = 5;//验证失败
				}else {
					//正常结束
					if(task.state != 3){
						task.state = 4;//下载完成
					}
				}
				conn.disconnect();
			} catch (Exception e) {
				Logger.log(TAG,"url="+task.url);
				// Leaves a stop (state 3) in place rather than turning it into a failure.
				if(task.state != 3)
					task.state = 5;//下载失败
				e.printStackTrace();
			}finally{
				if(input != null){
					try {
						input.close();
					} catch (Exception e) {
					}
				}
				if(output != null){
					try {
						output.close();
					} catch (Exception e) {
					}
				}
			}
		}
		// Called once after the loop, whatever the final state is.
		manager.finish(task);
	}

}
