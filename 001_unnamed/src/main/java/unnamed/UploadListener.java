package unnamed;

/**
 * Receives the upload server's reply line, then its confirmation once the data is stored.
 */
public interface UploadListener
{
    public void onResponse(String line);

    public void onSaved(String line);
}
