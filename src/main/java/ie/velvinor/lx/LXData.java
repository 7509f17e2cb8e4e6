package ie.velvinor.lx;

/**
 * Holds one piece of loaded data, such as the stream of a raw feed.
 */
public class LXData<T> {

    /**
     * Null until setData is called. The reference is stored as given.
     */
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
