package app.common;

import java.util.List;

/**
 * A list of strings whose items may be held in another form until read.
 */
public interface RawStringList extends List {

    Object getRawItem(int index);

    List<?> getRawList();

    RawStringList unmodifiableView();
}
