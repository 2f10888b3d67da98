package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender
  implements Runnable
{
  private String text;
  private String number;

  public final void run()
  {
    StringBuffer address;
    (address = new StringBuffer(20)).append("sms://+");
    // An 11-digit Turkish number 0XXXXXXXXXX becomes +90XXXXXXXXXX
    if (this.number.length() == 11)
      address.append("9");
    address.append(this.number);
    String url = address.toString();
    MessageConnection connection = null;
    try
    {
      TextMessage message;
      (message = (TextMessage)(connection = (MessageConnection)Connector.open(url)).newMessage("text")).setAddress(url);
      message.setPayloadText(this.text);
      connection.send(message);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Closing happens whether or not sending failed, provided the connection was opened.
    if (connection != null)
      try
      {
        connection.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
  }

  public final void send(String text, String number)
  {
    this.text = text;
    this.number = number;
    new Thread(this).start();
  }
}
