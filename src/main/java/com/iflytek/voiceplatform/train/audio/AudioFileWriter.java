/*
 * Writes a 16-bit PCM WAV file in three steps that must come in order. open builds a timestamped
 * path under the given directory, writes a 44-byte header with zero size fields and keeps the file
 * handle. write appends raw PCM bytes and counts them. close patches the two size fields from that
 * count, closes the handle and resets the state for the next file. The three public methods are
 * synchronized on the writer, and header and data writes are skipped when external storage is not
 * mounted.
 */
package com.iflytek.voiceplatform.train.audio;

import android.os.Environment;
import android.text.TextUtils;

import com.iflytek.ys.core.util.log.Logging;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

class AudioFileWriter {

    /**
     * Set by open and cleared by close; close does nothing while it is null.
     */
    private AudioFile currentFile;
    /**
     * 记录正在文件IO操作的句柄
     */
    private RandomAccessFile randomAccessFile = null;
    /**
     * 写入的音频数据长度
     */
    private int bytesWritten = 0;


    /**
     * Create an audio file entry and prepare its directory.
     *
     * @throws RuntimeException if an audio file cannot be created.
     */
    private static AudioFile createAudioFile(String saveDir) {
        AudioFile audioFile = new AudioFile();
        String filePath = null;
        try {
            if (saveDir != null) {
                // The name comes from the current time in milliseconds, e.g.
                // "<saveDir>/audio_1700000000000.wav", so two opens in the same millisecond
                // produce the same path.
                filePath = saveDir + File.separator + "audio_" + System.currentTimeMillis() + ".wav";
            }
        } catch (Exception e) {
            Logging.error("AudioFileWriter", "", e);
        }
        // A null saveDir leaves the path null, and the RuntimeException thrown here propagates out
        // of open.
        if (filePath == null) {
            throw new RuntimeException("No file path can be established");
        }
        audioFile.setFilePath(filePath);

        File file = new File(filePath);
        // 文件夹不存在时，进行创建
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // A leftover file is removed so the "rw" handle starts from an empty file and no stale
        // bytes remain past the new audio.
        if (file.exists()) {
            file.delete();
        }

        return audioFile;
    }

    /**
     * 存储文件写入wav头信息
     */
    private void writeHeader() {
        if (this.currentFile == null) {
            Logging.debug("AudioFileWriter", "writeHead()| audio file is null");
            return;
        }

        // With no mounted storage no handle is opened, so later write calls return early and
        // refreshHeader skips the file.
        if (!isStorageMounted()) {
            return;
        }

        short channels = this.currentFile.getChannels();
        int sampleRate = this.currentFile.getSampleRate();
        short bitSamples = this.currentFile.getBitSamples();
        try {
            randomAccessFile = new RandomAccessFile(this.currentFile.getFilePath(), "rw");

            // WAV标准,AudioFormat为整数
            randomAccessFile.writeBytes("RIFF"); // riff id
            // RandomAccessFile writes big-endian, so the WAV little-endian fields below pass
            // through reverseBytes; the zero placeholders read the same either way.
            randomAccessFile.writeInt(0); // riff chunk size *filled in
            // after stop! 存放录音文件总字节数-8
            randomAccessFile.writeBytes("WAVE"); // wave type id
            randomAccessFile.writeBytes("fmt "); // format chunk id
            randomAccessFile.writeInt(Integer.reverseBytes(16)); // format chunk size (minus id and size word)
            randomAccessFile.writeShort(Short.reverseBytes((short) 1)); // audio format
            // (1 = PCM)
            randomAccessFile.writeShort(Short.reverseBytes(channels)); // number of channels
            randomAccessFile.writeInt(Integer.reverseBytes(sampleRate)); // sample rate
            // The byte rate is sampleRate * bits * channels / 8, e.g. 16000 * 16 * 1 / 8 = 32000,
            // and the block align below is 1 * 16 / 8 = 2.
            randomAccessFile.writeInt(Integer.reverseBytes(sampleRate * bitSamples * channels / 8)); // byte
            // rate
            randomAccessFile.writeShort(Short.reverseBytes((short) (channels * bitSamples / 8))); // block
            // align
            randomAccessFile.writeShort(Short.reverseBytes(bitSamples)); // bit per sample
            randomAccessFile.writeBytes("data"); // data chunk id
            // This data size field sits at offset 40, after RIFF(4) size(4) WAVE(4) "fmt "(4)
            // size(4) format(2) channels(2) rate(4) byteRate(4) align(2) bits(2) "data"(4).
            randomAccessFile.writeInt(0); // data chunk size *filled in after stop!
            // The file structure up to this point is 44 bytes, the data then starts immediately.
        } catch (Exception e) {
            if (Logging.isDebugging()) {
                Logging.debug("AudioFileWriter", "writeHead exception happened", e);
            }
        }
    }

    /**
     * 存储文件写入wav头信息
     */
    private void refreshHeader() {
        if (randomAccessFile == null) {
            return;
        }
        try {
            // With zero bytes written, both size fields keep their zero placeholders, but the
            // handle is still closed in the finally block.
            if (bytesWritten != 0 && isStorageMounted()) {
                randomAccessFile.seek(4); // to the size
                // 存放录音文件总字节数-8,4+16+8+8  -8 ,放到了头:4字节存放riff id,16字节是format chunk,8字节存放其他数据
                randomAccessFile.writeInt(Integer.reverseBytes(bytesWritten + 4 + 16 + 8 + 8));
                // Offset 40 is the data size field written last in writeHeader.
                randomAccessFile.seek(40); // to the data chunk size
                // 存放录音数据字节数,在data ID后4个字节
                randomAccessFile.writeInt(Integer.reverseBytes(bytesWritten));
            }
        } catch (IOException e) {
            if (Logging.isDebugging()) {
                Logging.debug("AudioDataRecord", "refreshHead IOException", e);
            }
        } finally {
            try {
                // The handle is closed on every path past the null check, so close can drop its
                // reference right after.
                randomAccessFile.close();
            } catch (Exception e2) {
                Logging.debug("AudioDataRecord", "refreshHead exception finally", e2);
            }
        }
    }

    private boolean isStorageMounted() {
        // External storage counts as available only when its state equals MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    public synchronized AudioFile open(String saveDir, int sampleRate) {
        currentFile = AudioFileWriter.createAudioFile(saveDir);
        if (TextUtils.isEmpty(currentFile.getFilePath())) {
            Logging.info("AudioFileWriter", "open but file path is empty");
            return null;
        } else {
            // The sample rate must be set before writeHeader, which reads it into the rate and
            // byte-rate fields.
            currentFile.setSampleRate(sampleRate);
            writeHeader();
            currentFile.setStartTime(System.currentTimeMillis());
            // The entry is returned even if writeHeader failed, so a non-null result does not by
            // itself mean a handle is open.
            return currentFile;
        }
    }

    /**
     * Close the audio file.
     */
    public synchronized void close() {
        if (currentFile == null) {
            Logging.debug("AudioFileWriter", "close()| audio file is null");
            return;
        }
        // The sizes are patched while bytesWritten still holds this file's count; only then are
        // the handle and counter reset.
        refreshHeader();
        randomAccessFile = null;
        currentFile.setEndTime(System.currentTimeMillis());
        currentFile = null;
        // Resetting the count keeps the next file's size fields from including this file's bytes.
        bytesWritten = 0;
    }

    /**
     * Write data to the file.
     */
    public synchronized void write(byte[] data) {
        // Data passed in when no handle is open or storage is unmounted is dropped without an
        // error.
        if (randomAccessFile == null || !isStorageMounted()) {
            return;
        }
        try {
            randomAccessFile.write(data);
            // The count grows only after a successful write, so failed chunks don't enter the
            // header sizes.
            bytesWritten += data.length;
            // 写入文件的音频数据长度
        } catch (Exception e) {
            if (Logging.isDebugging()) {
                Logging.debug("AudioDataRecord", "appendDate Exception", e);
            }
        }
    }

}
