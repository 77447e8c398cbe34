/*
 * Builds and inspects test media by running the host's ffmpeg as a child process: clip and ffmpeg
 * write files and return their paths, pixel reads one decoded pixel back, and run executes a
 * command, collects its standard output and turns any failure into IllegalStateException.
 */
package com.telbelix.reverse;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test media made and read with the host's ffmpeg.
 */
public class Media {

    /**
     * A 320x240, 2 s H.264 clip of one colour, with a tone, made by ffmpeg's lavfi sources.
     */
    public static String clip(File dir, String color) {
        // The 2 s colour source and 2 s tone are muxed with -shortest, so the file ends with the
        // shorter stream.
        return ffmpeg(new File(dir, "clip_" + color + ".mp4"), "-f", "lavfi", "-i", "color=c=" + color + ":s=320x240:r=25:d=2",
                "-f", "lavfi", "-i", "sine=f=440:d=2", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest");
    }

    public static String ffmpeg(File out, String... args) {
        // -y lets a rerun overwrite a file of the same name; the output path goes last, after the
        // caller's arguments.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        command.add(out.getPath());
        run(command);
        return out.getPath();
    }

    /**
     * The RGB of pixel (x, y) in the frame at the given second.
     */
    public static int[] pixel(String path, double second, int x, int y) {
        // The frame is converted to RGB and cropped to the one pixel at (x, y), then written raw
        // to stdout, so three bytes come back.
        byte[] rgb = run(Arrays.asList("ffmpeg", "-v", "error", "-ss", String.valueOf(second), "-i", path, "-frames:v", "1",
                "-vf", "format=rgb24,crop=1:1:" + x + ":" + y, "-f", "rawvideo", "-pix_fmt", "rgb24", "-"));
        // Masking with 0xff turns the signed bytes into 0 to 255.
        return new int[]{rgb[0] & 0xff, rgb[1] & 0xff, rgb[2] & 0xff};
    }

    private static byte[] run(List<String> command) {
        try {
            // Error output goes to the test's console; stdout is read to its end before waitFor so
            // the child never blocks on a full pipe.
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            InputStream in = process.getInputStream();
            byte[] out = new byte[0];
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                // The array grows by each chunk read, e.g. 4096 and then 4099 bytes for a
                // 4099-byte output.
                out = Arrays.copyOf(out, out.length + n);
                System.arraycopy(buffer, 0, out, out.length - n, n);
            }
            if (process.waitFor() != 0) {
                throw new IllegalStateException("failed: " + command);
            }
            return out;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
