package unnamed;

/** Something that owns and shows dialogs; see {@link DialogHolder}. */
public interface DialogHost {
}
