package unnamed;

/**
 * Callbacks for a new selection and for a changed count and active flag.
 */
public interface RequestListener {
    void onUpdate(Storable selection);

    void onChange(int count, boolean active);
}
