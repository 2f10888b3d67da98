/*
 * Uploads a JPEG image over a raw socket from one long-lived worker thread. The constructor starts
 * the thread, which then waits in run. send stores the upload parameters and notifies it. upload
 * then writes a header line and reads the server's reply; only when the reply starts with "OK"
 * does it stream the image bytes and read a status line. Each byte sent or read is counted through
 * mainMenuScreen.addBytes. The listener gets onResponse and, on "file saved", onSaved, while I/O
 * errors end the upload silently.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class ImageSender extends Thread
{
  private String host = "";
  private String login = "";
  private String fileName = "";
  private String kind = "";
  private byte[] imageData = null;
  private UploadListener listener = null;

  public ImageSender(String host)
  {
    this.host = host;
    start();
  }

  public final synchronized void send(String login, String fileName, String kind, byte[] imageData, UploadListener listener)
  {
    this.login = login;
    this.fileName = fileName;
    this.kind = kind;
    this.imageData = imageData;
    this.listener = listener;
    notify();
  }

  /**
   * Reads bytes up to LF or end of stream, so a CR before the LF stays in the line. The string is
   * decoded from the whole 1024-byte buffer, not just length bytes, so zero characters follow the
   * text; the status check trims them off. If UTF-8 is unsupported, the platform default encoding
   * is used.
   */
  private static String readLine(InputStream in)
    throws IOException
  {
    int length = 0;
    byte[] buffer = new byte[1024];
    try
    {
      int b;
      while (((b = in.read()) != 10) && (b != -1))
        buffer[(length++)] = (byte)b;
      MainCanvas.instance.mainMenuScreen.addBytes(length);
    }
    catch (IOException e)
    {
      throw e;
    }
    try
    {
      return new String(buffer, "UTF-8");
    }
    catch (Exception e)
    {
      return new String(buffer);
    }
  }

  /**
   * run holds the monitor except while in wait, so the synchronized send blocks during an upload
   * and can fill the fields only while the thread waits. Each notify leads to one upload.
   */
  public final synchronized void run()
  {
    while (true)
    {
      try
      {
        wait();
      }
      catch (InterruptedException e)
      {
      }
      upload();
    }
  }

  private void upload()
  {
    try
    {
      SocketConnection connection;
      InputStream in = (connection = (SocketConnection)Connector.open("socket://" + this.host)).openDataInputStream();
      OutputStream out = connection.openDataOutputStream();
      // request line: "<login> <kind> <file>.jpg <size>"
      byte[] header = (this.login + " " + this.kind + " " + this.fileName + ".jpg " + this.imageData.length + "\r\n").getBytes("UTF-8");
      // Example header: login "user", kind "img", file "pic" and 2048 bytes give "user img pic.jpg
      // 2048\r\n".
      out.write(header);
      out.flush();
      MainCanvas.instance.mainMenuScreen.addBytes(header.length);
      String reply = readLine(in);
      if (this.listener != null)
        this.listener.onResponse(reply);
      if (reply.startsWith("OK"))
      {
        out.write(this.imageData);
        out.flush();
        MainCanvas.instance.mainMenuScreen.addBytes(this.imageData.length);
        String status;
        if ((status = readLine(in).trim()).equals("file saved"))
          if (this.listener != null)
            this.listener.onSaved(status);
      }
      connection.close();
      in.close();
      out.close();
    }
    catch (IOException e)
    {
    }
  }
}
