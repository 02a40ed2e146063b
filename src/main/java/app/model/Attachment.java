package app.model;

/**
 * An attachment: its id, file name and extension, HTML text in c, and its content in frame.
 */
public class Attachment {

    public int id;
    public String fileName = "";
    public String fileExtension = "";
    public String c = "";
    public AttachmentFrame frame = new AttachmentFrame();
}
