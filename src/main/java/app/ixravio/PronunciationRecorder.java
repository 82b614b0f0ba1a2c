/*
 * Records 16 kHz mono 16-bit audio and sends it for evaluation. startRecording starts capture and
 * a thread that reads 320-sample chunks and posts a volume level to the listener after each one.
 * The thread stops when stopRecording clears the flag or about 2 seconds have passed. When the
 * time runs out, the audio is wrapped in a WAV header, base64-encoded, added to the caller's
 * parameters and posted on another thread. It may also be saved to a file before the recorder is
 * released. setListener must be called before startRecording, because the completion and upload
 * paths send to the listener without a null check.
 */
package app.ixravio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Message;
import android.util.Base64;

import app.dictionary2.AppConfig;
import app.dictionary2.Logger;
import app.dictionary2.SafeHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Records audio for pronunciation practice and uploads it for evaluation.
 */
public class PronunciationRecorder
{
    /**
     * Created lazily by startRecording and set back to null by stopRecording, so each new session
     * builds a fresh recorder.
     */
    private AudioRecord audioRecord;
    private SafeHandler listener;
    /**
     * Volatile so the capture thread sees the false written by stopRecording on another thread and
     * leaves its loop.
     */
    private volatile boolean recording = false;

    private void initAudioRecord()
    {
        // The minimum buffer for this format is used as the recorder's internal buffer size.
        int bufferSize = AudioRecord.getMinBufferSize(
        		IxraVioStorage.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        audioRecord = new AudioRecord(
                MediaRecorder.AudioSource.VOICE_RECOGNITION, IxraVioStorage.SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                bufferSize);
    }

    /**
     * Prepends a 44-byte WAV header to raw 16-bit mono PCM data.
     */
    private byte[] wrapInWav(byte[] rawPcm) {

        // For 16 kHz mono 16-bit audio, byteRate is 16000 * 2 = 32000 bytes per second.
        long sampleRate = IxraVioStorage.SAMPLE_RATE;
        int channels = 1; // mono
        long byteRate = sampleRate * (16 * channels / 8);
        long rawLength = rawPcm.length;
        // The RIFF size leaves out the 8 bytes of "RIFF" and the size field, which makes it 36 +
        // data length. For example, 64000 bytes of PCM give 64036 and a 64044-byte array.
        long overallLength = 44 + rawLength - 8;

        byte[] wavPcm = new byte[rawPcm.length + 44];
        //write riff header
        wavPcm[0] = 'R';
        wavPcm[1] = 'I';
        wavPcm[2] = 'F';
        wavPcm[3] = 'F';

        //write overall size
        wavPcm[4] = (byte) (overallLength & 0xff);
        // Multi-byte header fields are little-endian, with the low byte first.
        wavPcm[5] = (byte) ((overallLength >> 8) & 0xff);
        wavPcm[6] = (byte) ((overallLength >> 16) & 0xff);
        wavPcm[7] = (byte) ((overallLength >> 24) & 0xff);

        //WAVE
        wavPcm[8] = 'W';
        wavPcm[9] = 'A';
        wavPcm[10] = 'V';
        wavPcm[11] = 'E';

        // 'fmt ' chunk
        wavPcm[12] = 'f';
        wavPcm[13] = 'm';
        wavPcm[14] = 't';
        wavPcm[15] = ' ';

        // 4 bytes: size of 'fmt ' chunk
        wavPcm[16] = 16;
        wavPcm[17] = 0;
        wavPcm[18] = 0;
        wavPcm[19] = 0;

        // format = 1 (PCM)
        wavPcm[20] = 1;
        wavPcm[21] = 0;

        // mono now
        wavPcm[22] = (byte) channels;
        wavPcm[23] = 0;

        // Only two bytes of the rate are written, which holds while SAMPLE_RATE fits in 16 bits.
        // 16000 is 0x3E80, so the bytes are 0x80 and 0x3E.
        wavPcm[24] = (byte) sampleRate;
        wavPcm[25] = (byte) (sampleRate >> 8);
        wavPcm[26] = 0;
        wavPcm[27] = 0;

        // 32000 is 0x7D00, so the bytes are 0x00, 0x7D, 0, 0.
        wavPcm[28] = (byte) (byteRate & 0xff);
        wavPcm[29] = (byte) ((byteRate >> 8) & 0xff);
        wavPcm[30] = (byte) ((byteRate >> 16) & 0xff);
        wavPcm[31] = (byte) ((byteRate >> 24) & 0xff);

        // block align
        wavPcm[32] = (byte) (channels * 16 / 8);
        // Block align is bytes per frame: 1 channel times 2 bytes equals 2.
        wavPcm[33] = 0;

        // bits per sample
        wavPcm[34] = 16;
        wavPcm[35] = 0;

        wavPcm[36] = 'd';
        wavPcm[37] = 'a';
        wavPcm[38] = 't';
        wavPcm[39] = 'a';

        // The data chunk size is the raw PCM length, without the header.
        wavPcm[40] = (byte) (rawLength & 0xff);
        wavPcm[41] = (byte) ((rawLength >> 8) & 0xff);
        wavPcm[42] = (byte) ((rawLength >> 16) & 0xff);
        wavPcm[43] = (byte) ((rawLength >> 24) & 0xff);

        // The PCM samples follow directly after the 44-byte header.
        System.arraycopy(rawPcm, 0, wavPcm, 44, rawPcm.length);

        return wavPcm;

    }

    /**
     * Uploads base64 Wav file to given HTTP location.
     */
    private void sendHttpPost(final ArrayList<NameValuePair> params) {
        // new thread
        new Thread(new Runnable() {

            public void run() {
                // Sends the parameters as a UTF-8 URL-encoded form body to the upload URL from
                // AppConfig, on its own thread so the caller is not blocked.
                HttpPost httpPost = new HttpPost(AppConfig.getInstance().getUploadUrl());
                HttpClient client = new DefaultHttpClient();
                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                    HttpResponse response = client.execute(httpPost);
                    // Only a 200 response forwards its body to the listener as a 207 message
                    // holding the response string. Other statuses produce only the finish message.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String httpResult = EntityUtils.toString(response.getEntity());
                        Logger.debug(httpResult);
                        Message msg = Message.obtain();
                        // evaluation result received
                        msg.what = 207;
                        // send httpResult
                        msg.obj = httpResult;
                        listener.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Network and encoding errors are printed and swallowed, and the finally block
                    // still runs.
                    e.printStackTrace();
                } finally {
                    // request finished
                    listener.sendEmptyMessage(205);
                    // The 205 message above is sent whether the request succeeded, failed or
                    // threw, and the client's connections are then shut down.
                    client.getConnectionManager().shutdown();
                }
            }
        }).start();
    }

    /**
     * Converts from short to little endian byte sequence.
     */
    private byte[] toLittleEndianBytes(short[] val) {
        // Each sample becomes two bytes, low byte first. For example, 0x1234 gives 0x34 then 0x12.
        byte[] arr = new byte[val.length * 2];
        for (int i = 0; i < val.length; i++) {
            arr[2 * i] = (byte) (val[i] & 0xff);
            // The shift keeps the sign, and the cast keeps the low 8 bits. For example, -2
            // (0xFFFE) gives 0xFE then 0xFF.
            arr[2 * i + 1] = (byte) (val[i] >> 8);
        }
        return arr;
    }

    public void setListener(SafeHandler listener)
    {
        this.listener = listener;
    }


    public void startRecording(final ArrayList<NameValuePair> params)
    {
        // A call with null params or while a session is running is ignored.
        if (params == null || recording)
        {
            return;
        }

        if (audioRecord == null)
        {
            initAudioRecord();
        }
        audioRecord.startRecording();
        recording = true;
        // The capture thread reads from this captured instance rather than the field, which
        // stopRecording nulls.
        final AudioRecord recorder = audioRecord;

        // start new thread
        new Thread(new Runnable()
        {

            public void run()
            {
                // 320 samples at 16000 Hz is 20 ms, or 640 bytes per chunk.
                short[] soundData = new short[320];
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                double startTime = System.currentTimeMillis();
                // Elapsed time is checked after each read, so the last chunk can carry the
                // recording slightly past 2000 ms.
                double maxRecordMills = 2000.0;
                double currentMills = 0.0;

                while (recording && (currentMills < maxRecordMills))
                {
                    // read audio data to buffer
                    recorder.read(soundData, 0, soundData.length);
                    try
                    {
                    	byteArrayOutputStream.write(toLittleEndianBytes(soundData));
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                    currentMills = System.currentTimeMillis() - startTime;

                    if (listener != null) {

                        // The squares are summed in a long. Each square is at most 32768² =
                        // 1073741824, which fits in an int, and 320 of them fit in a long.
                        long sumAmp = 0;
                        for (int i = 0; i < soundData.length; i++) {
                            sumAmp += soundData[i] * soundData[i];
                        }
                        // Gives 10·log10 of the mean square. For example, samples all at ±100 give
                        // a mean of 10000 and a level of 40. An all-zero chunk gives negative
                        // infinity.
                        double rms = Math.log10((double) sumAmp / soundData.length) * 10;
                        Message msg = Message.obtain();
                        msg.obj = rms;
                        // volume level
                        msg.what = 201;
                        listener.sendMessage(msg);
                    }
                }
                // A session ended by stopRecording returns here, so no completion message, upload
                // or file write happens and the captured audio is discarded.
                if (!recording)
                {
                    return;
                }

                // recording finished
                listener.sendEmptyMessage(202);
                byte[] rawData = byteArrayOutputStream.toByteArray();
                byte[] wavBytes = wrapInWav(rawData);
                int nBytes = wavBytes.length;
                String base64Wav = Base64.encodeToString(wavBytes, Base64.NO_WRAP);
                // The audio fields are appended to the caller's own list, which the upload thread
                // then reads.
                params.add(new BasicNameValuePair("wavbase64", base64Wav));
                params.add(new BasicNameValuePair("nbyte", Integer.toString(nBytes)));
                // uploads data to server
                sendHttpPost(params);

                // Saving a local WAV copy depends on the AppConfig setting and happens after the
                // upload thread is started.
                boolean saveFile = AppConfig.getInstance().isSaveWavEnabled();

                if (saveFile)
                {
                    writeWavFile(wavBytes);
                }

                try {
                	// After a timed finish, the thread releases the recorder itself, which also
                	// clears the recording flag so a new session can start.
                	PronunciationRecorder.this.stopRecording();
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Synchronized so concurrent calls from the caller and the capture thread cannot stop or
     * release the same recorder twice. It does nothing when no recorder exists.
     */
    public synchronized void stopRecording()
    {
        if (audioRecord == null)
        {
            return;
        }
        recording = false;
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
    }

    private void writeWavFile(byte[] data)
    {
        try
        {
            // Any earlier file is deleted and replaced. Errors, including an unusable path, are
            // printed and ignored.
            File outputFile = new File(IxraVioStorage.getWavFilePath());
            if (outputFile.exists())
            {
                outputFile.delete();
            }
            FileOutputStream fos = new FileOutputStream(outputFile);
            try
            {
                fos.write(data);
            }
            finally
            {
                fos.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
