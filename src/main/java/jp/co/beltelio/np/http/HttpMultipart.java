/*
 * Builds raw multipart/form-data pieces by hand: a per-instance boundary, a header block for each
 * file part, file contents copied through a buffer the caller supplies, and the closing boundary
 * line. addFilePath collects file paths in order. Each copied chunk is reported to progressHandler
 * as a Message, and setEnd stops a copy in progress at the next chunk.
 */
package jp.co.beltelio.np.http;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import jp.co.beltelio.np.handler.NPHandler;
import jp.co.beltelio.np.util.DateManager;

public class HttpMultipart {

    private static final int READ_SIZE = 2048;

    private static final String TWOHY = "--";
    private static final String LINEEND = "\r\n";
    private List<String> fileParts = new LinkedList<String>();
    /**
     * Fixed for the life of the instance, so every file head and the foot use the same boundary.
     */
    private final String boundary = "___" + DateManager.getBoundary();
    private NPHandler handler = null;
    private Handler progressHandler;
    private boolean isEnd = false;

    public HttpMultipart(NPHandler handler, Handler progressHandler) {
        this.handler = handler;
        this.progressHandler = progressHandler;
    }

    private byte[] getPostFoot() throws IOException {
        // 取得主体结束符
        StringBuffer sff = new StringBuffer();
        sff.append(LINEEND);
        // The closing line is "--", the boundary, then "--". The CRLF before it ends the last
        // part's content.
        sff.append(TWOHY).append(getBoundary()).append(TWOHY);
        return sff.toString().getBytes("UTF-8");
    }


    private byte[] getFileHead(int i, File file, String type) throws IOException {
        // 取得文件头
        StringBuffer sff = new StringBuffer();
        String boundary = getBoundary();
        String name = "files" + i;
        // The filename is URL-encoded in UTF-8 and written unquoted, and the field is named files
        // plus the index. For example, i = 0 and "a b.pdf" give name=files0; filename=a+b.pdf.
        String fname = URLEncoder.encode(file.getName(), "UTF-8");
        String ctype;
        // A null type gives application/octet-stream. Otherwise the type is appended to
        // application/, so "pdf" gives application/pdf.
        if (type == null) {
            ctype = "Content-Type: application/octet-stream";
        } else {
            ctype = "Content-Type: application/" + type;
        }
        sff.append(LINEEND);
        sff.append(TWOHY).append(boundary).append(LINEEND)
                .append("Content-Disposition: form-data; name=").append(name)
                .append("; filename=")
                .append(fname)
                .append(LINEEND)
                .append(ctype).append(LINEEND)
                .append("Content-Transfer-Encoding: binary")
                .append(LINEEND).append(LINEEND);
        return sff.toString().getBytes("UTF-8");
    }


    private void writeFileContent(File file, int i, OutputStream out, byte[] buf) throws IOException {

        if (!file.getPath().equals(file.getPath())) {
            long totalLength = file.length();
            for (int j = i + 1; j < fileParts.size(); j++) {
                totalLength += new File(fileParts.get(j)).length();
            }

            Message message = new Message();
            message.arg1 = 0;
            message.arg2 = (int) totalLength;
            progressHandler.sendMessage(message);
        }

        try {
            // writeContent closes this stream in its finally block, so it is not closed here.
            InputStream in = new FileInputStream(file);
            writeContent(in, out, buf);
        } finally {
            if (!file.getPath().equals(file.getPath())) {
                file.delete();
            }
        }
    }

    private void writeContent(InputStream in, OutputStream out, byte[] buf) throws IOException {
        try {
            while (true) {
                int len = in.read(buf);
                if (len < 0) {
                    out.flush();
                    break;
                }
                // isEnd is checked after the read and before the write. After setEnd, the chunk
                // just read is dropped and the stream is not flushed.
                if (isEnd) {
                    break;
                }
                out.write(buf, 0, len);
                sendWriteContentLenght(len);
            }
        } catch (IOException e) {
            // The read or write exception is rethrown unchanged; only a failure to close in the
            // finally block is ignored.
            throw e;
        } finally {
            try {
                in.close();
            } catch (IOException ioe) {
            }
        }
    }

    private void sendWriteContentLenght(int len) {
        // The chunk length goes in arg1 and -1 in arg2, so the receiving Handler gets one message
        // for each chunk written.
        Message message = new Message();
        message.arg1 = len;
        message.arg2 = -1;
        progressHandler.sendMessage(message);
    }

    public void addFilePath(String filePath) {
        fileParts.add(filePath);
    }



    public String getBoundary() {
        return boundary;
    }

    public void setEnd() {
        isEnd = true;
    }
}
