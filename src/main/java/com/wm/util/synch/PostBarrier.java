package com.wm.util.synch;

/**
 * A barrier that opens by posts: {@link #barrierPost} adds a post, up to a maximum that extra
 * posts do not exceed, and wakes a thread waiting on the barrier.
 */
public class PostBarrier
{
    private int posts;
    private final int maxPosts;

    /**
     * @param initialPosts posts pending at the start
     * @param maxPosts most posts that can be pending at once
     */
    public PostBarrier(int initialPosts, int maxPosts)
    {
        // maxPosts below 1 counts as 1, and initialPosts is kept within 0 to maxPosts, so (5, 3)
        // starts with 3 posts.
        this.maxPosts = Math.max(maxPosts, 1);
        this.posts = Math.max(0, Math.min(initialPosts, this.maxPosts));
    }

    /** Adds a post and wakes a waiting thread. */
    public synchronized void barrierPost()
    {
        if (posts < maxPosts)
            posts++;
        // notify wakes at most one waiting thread, even when posts are already at the maximum.
        notify();
    }
}
