package app.model;

/**
 * An attachment: its id, file name and extension, its HTML text, and its content in frame.
 */
public class Attachment {

    public int id;
    public String fileName = "";
    public String fileExtension = "";
    public String html = "";
    public AttachmentFrame frame = new AttachmentFrame();
}
