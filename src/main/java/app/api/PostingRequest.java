package app.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of request body objects, sent as a JSON array.
 */
public class PostingRequest {

    public final List<PostingField> items = new ArrayList<>();
}
