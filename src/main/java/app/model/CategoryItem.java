package app.model;

import java.io.Serializable;

/**
 * A user entry: the logged-on user or one of the users he may act for.
 */
public class CategoryItem implements Serializable {

    public int id;
    public String userName = "";
}
