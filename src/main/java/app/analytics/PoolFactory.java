/*
 * Each builder method ignores its argument and returns a fresh PoolFactory, so no setting carries
 * over. createBuffer returns a new DefaultComponentFactory.
 */
package app.analytics;

public class PoolFactory implements PoolFactoryContract{
    @Override
    public PoolFactoryContract withLimit(int limit) {
        // Callers get a new instance, not this one.
        return new PoolFactory();
    }

    @Override
    public PoolFactoryContract withSize(int size) {
        return new PoolFactory();
    }

    @Override
    public PoolFactoryContract withCapacity(int capacity) {
        return new PoolFactory();
    }

    @Override
    public PoolFactoryContract withBuffer(int bufferSize) {
        return new PoolFactory();
    }

    @Override
    public BufferContract createBuffer() {
        return new DefaultComponentFactory();
    }
}
