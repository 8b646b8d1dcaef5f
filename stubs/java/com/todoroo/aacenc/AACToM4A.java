// Stand-in for android-aac-enc's AACToM4A (a patched mp4parser): wraps an ADTS AAC file in an M4A
// through isoparser's AACTrackImpl and DefaultMp4Builder.
package com.todoroo.aacenc;

import android.content.Context;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;

import java.io.FileOutputStream;
import java.io.IOException;

public class AACToM4A {

	public void convert(Context context, String infile, String outfile) throws IOException {
		FileDataSourceImpl source = new FileDataSourceImpl(infile);
		try {
			Movie movie = new Movie();
			movie.addTrack(new AACTrackImpl(source));
			Container mp4 = new DefaultMp4Builder().build(movie);
			FileOutputStream out = new FileOutputStream(outfile);
			try {
				mp4.writeContainer(out.getChannel());
			} finally {
				out.close();
			}
		} finally {
			source.close();
		}
	}
}
