/*
 * Doubly linked queue of CompilerEntry objects, linked through the entries' own next and prev
 * fields, so an entry must be unlinked before it is pushed. Synchronous requests go to the front
 * and all others to the back. Entries are taken only from the front.
 */
package cysaren.jitcache;

import cysaren.compiler.AssertionFailure;

/**
 * Double-Ended Queue.  Queue too.
 * Not thread-safe.
 *
 */
class CompilerDeque
{
    private CompilerEntry head;
    private CompilerEntry tail;

    boolean isEmpty()
    {
        return head == null;
    }

    void push(CompilerEntry entry)
    {
        // Puts a synchronous request ahead of every queued asynchronous one.
        if (entry.isSynchronous())
            pushFirst(entry);
        else
            pushLast(entry);
    }

    void pushFirst(CompilerEntry entry)
    {
        assert_(entry.next == null);
        assert_(entry.prev == null);
        // head and tail are null together, so an empty deque gets the entry as both its ends.
        if (head == null)
            tail = entry;
        else
            head.prev = entry;
        entry.next = head;
        head = entry;
    }

    void pushLast(CompilerEntry entry)
    {
        assert_(entry.next == null);
        assert_(entry.prev == null);
        if (tail == null)
            head = entry;
        else
            tail.next = entry;
        entry.prev = tail;
        tail = entry;
    }

    CompilerEntry popFirst()
    {
        if (head == null)
            return null;

        CompilerEntry entry = head;
        head = entry.next;
        if (head == null)
            tail = null;
        else
            head.prev = null;
        // entry.prev is already null because it was the head, so the popped entry leaves fully
        // unlinked and passes the push checks if pushed again.
        entry.next = null;
        return entry;
    }

    public static void assert_(boolean condition)
    {
        if (!condition)
            throw new AssertionFailure();
    }
}
