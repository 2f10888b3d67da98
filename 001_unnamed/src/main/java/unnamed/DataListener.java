/*
 * Callback interface that hands over a received message body as raw bytes.
 */
package unnamed;

public interface DataListener
{

    public void onDataReceived(byte[] body);
}
