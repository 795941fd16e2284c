package cysaren.jitcache;

final class CompilerThread extends Thread
{
    /**
     * A daemon thread, so it does not keep the VM alive, and it runs just above minimum priority
     * so compiling yields to application threads.
     */
    CompilerThread()
    {
        super("JITcache compiler thread");
        setDaemon(true);
        setPriority(Thread.MIN_PRIORITY + 1);
    }

    final CompilerDeque deque = new CompilerDeque();

    public void run()
    {
        int count = 0;
        while (true)
        {
            // allow new requests to appear
            Thread.yield();

            // Moves pending requests into the local deque; synchronous ones land at the front.
            CacheManager.popAndPush(deque);

            CompilerEntry entry = deque.popFirst();
            if (entry == null)
            {
                synchronized (this)
                {
                    try
                    {
                        // Sleeps until notified, unless a request came in since popAndPush; the
                        // loop then checks again for requests.
                        CacheManager.popAndPush(deque);
                        if (deque.isEmpty())
                            wait();
                    }
                    catch (InterruptedException e)
                    {
                        // ignore
                    }

                    continue;
                }
            }
            entry.compile();

            // periodically release world resources
            if (++count >= CacheManager.flushCount)
            {
                CacheManager.world.releaseResources();
                count = 0;
            }
        }
    }
}
