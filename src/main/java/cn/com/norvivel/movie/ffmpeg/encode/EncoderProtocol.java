/*
 * Operations EncodeHandler needs from an encoder: start, stop, frame buffers, encoding.
 */
package cn.com.norvivel.movie.ffmpeg.encode;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface EncoderProtocol {

	public void startRecording() throws IOException;

	public void stopRecording();
	
	public ByteBuffer allocateRGBAFrame();

	public void encodeFrame(ByteBuffer buf);
}
