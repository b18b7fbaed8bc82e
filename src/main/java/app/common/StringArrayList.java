package app.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A changeable {@link RawStringList} that holds its strings as they are.
 */
public final class StringArrayList extends ArrayList implements RawStringList {

    @Override
    public Object getRawItem(int index) {
        return get(index);
    }

    @Override
    public List<?> getRawList() {
        return this;
    }

    @Override
    public RawStringList unmodifiableView() {
        return new UnmodifiableStringList(this);
    }
}
