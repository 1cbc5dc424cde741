package com.wm.app.b2b.util.tx;

import com.zallador.net.IPAddressUtil;
import com.wm.data.IData;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.coder.Coder;
import com.wm.util.coder.XMLCoder;
import com.wm.util.resources.TXJobExceptionBundle;
import com.wm.util.storage.IKVStore;
import com.wm.util.storage.KVStoreFactory;
import com.wm.util.tx.TXJob;
import com.wm.util.tx.TXJobException;
import com.wm.util.tx.TXJobStore;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * TXRepoJobStore
 * Extends JobStore and persists jobs in a key/value store.
 */

public class TXRepoJobStore extends TXJobStore
{
	public static final int TRXJOB0027 = 0x001b;
	public static final int TRXJOB0028 = 0x001c;
	public static final int TRXJOB0029 = 0x001d;
	public static final int TRXJOB0030 = 0x001e;
	public static final int TRXJOB0031 = 0x001f;
	public static final int TRXJOB0032 = 0x0020;
	public static final int TRXJOB0033 = 0x0021;

   private static final String GD_REPO_PREFIX = "WMGD";
      
   private static final String storeName = "jobstore";
        
   private static final String KEY = "K";
   private static final String DATA = "D";
   private static final String LOCK = "L";
   
	Hashtable<String,Object> jobs;
	Vector<TXJob> waitList;


	private static final String FILE_EXTENSION = ".xtn"; 
	private static final String TMP_EXTENSION = ".xtt"; 
	private static final String BAK_EXTENSION = ".bak"; 

	private FilenameFilter ff = new JobFileFilter(FILE_EXTENSION);

	private String storePath;
	
	private boolean inCluster;
   private long lockTimeout;
   private long lockBreakTime;
   private long jobPendingWait;
   
   private String rootCtx;
   private IKVStore store;

	public TXRepoJobStore() 
	{
		String tmp = null;
		
		// The store is created before the cluster check, so it exists in both modes; updateJob and
		// removeJob use it even outside a cluster.
		store = KVStoreFactory.create();
		
		this.inCluster = isConfigForCluster();
		
		// Outside a cluster the three timing fields stay 0.
		if (inCluster)
		{
			// get the tmp lock timeout
	      tmp = Config.getProperty("100","watt.server.tx.cluster.lockTimeoutMillis");
	      // A value that does not parse leaves the field at 0 instead of failing construction.
	      try { lockTimeout = Long.parseLong(tmp); } catch (Exception e) {}
		
			// get the lock break time
	      tmp = Config.getProperty("120","watt.server.tx.cluster.lockBreakSecs");
	      // The property is in seconds and the field in milliseconds: the default "120" gives
	      // 120000.
	      try { lockBreakTime = Long.parseLong(tmp) * 1000; } catch (Exception e) {}

	      // get the time to wait on a pending job
	      tmp = Config.getProperty("60","watt.server.tx.cluster.jobPendingWait");
	      // The default "60" gives 60000 ms, which bounds the wait on the jobs table in doWait.
	      try { jobPendingWait = Long.parseLong(tmp) * 1000; } catch (Exception e) {}
		}
      
	}

	/**
	 * Defines the store where the transaction jobs are kept
	 * @param path - name of the store path.
	 */
	public void init(String path)
	{
		if (path == null)
		{
			this.storePath = "jobs";
		}
		else
		{
			this.storePath = path;
		}
		
	   // Only the last path segment names the context: "a/b/jobs" becomes context "WMGDjobs".
	   // Paths split with backslashes are kept whole.
	   int lastSlash = storePath.lastIndexOf("/");
      if (lastSlash >= 0)
      {
         storePath = storePath.substring(lastSlash+1);
      }
      
      rootCtx = GD_REPO_PREFIX + storePath;
	}

   /**
    * Returns the raw store keys, each a one-letter type prefix (K, D or L) followed by the
    * transaction id. Any store failure is rethrown as a RuntimeException, so callers can tell an
    * empty store from an unreadable one.
    */
   private String[] getKeysStringArray() 
   {
      ArrayList<String> keys = new ArrayList();
      try 
      {
         Values value = store.getAll(rootCtx);
         Enumeration e = value.keys();
         while (e.hasMoreElements())
         {
            keys.add((String)e.nextElement());
         }
      } 
      catch (Exception e) 
      {
         throw new RuntimeException(e);
      }

      return keys.toArray(new String[0]);
  }
	
	/**
	 * Open the store and load all of the saved jobs into an in-memory table.
	 */
	public Hashtable loadJobs() throws TXJobException
	{
		try
		{
			jobs = new Hashtable<String, Object>();
			waitList = new Vector<TXJob>();

			// Outside a cluster nothing is reloaded, so jobs start from an empty table on every
			// load.
			if (! inCluster) 
         {
				return jobs;
         }

			Vector dataKeys = new Vector();

			String tid;

         String[] keys = getKeysStringArray();
         for (int i = 0; i < keys.length; i++)
			{
            // Every key is assumed to be at least one character long; an empty key would throw
            // here and fail the whole load.
            tid = keys[i].substring(1);
				
            // Lock keys also fall into the else branch; they are looked up as K+tid and are only
            // added if that job header exists.
            if (keys[i].startsWith(DATA))
				{
					// This is the key to Data
					if (!jobs.containsKey(tid)) dataKeys.add(tid);
				}
				else
				{
					// This is a key to job

					Values tmp = store.get(rootCtx,KEY+tid);
					if (tmp != null)
					{
						jobs.put(tid,tmp.get("TXJob"));
					}
				}
			}
			// Now remove any data that doesn't belong to a job
			for (Enumeration e = dataKeys.elements(); e.hasMoreElements(); )
			{
				tid = (String)e.nextElement();
				if (!jobs.containsKey(tid))
				{
				  try
				  {
						store.remove(rootCtx,DATA+tid);
					  JournalLogger.logDebugPlus(3, 73, 63, tid);
				  } catch (Exception ie)
				  {
					  JournalLogger.log(9998, 63, ie);
				  }
				}
			}
		} catch (Exception e)
		{
			throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_OPEN_JOBSTORE, "", e);
		}
		return jobs;
	}

	/**
	 * Close the TXJobStore. Outside a cluster, discard the in-memory table and wake waiting jobs.
	 */
	public void shutdown()
	{
		// Outside a cluster, jobs must have been set by loadJobs first, because waitList is only
		// created there.
		if (! inCluster) 
      {
			jobs = null;
			// notify any job waiting for completion signal
			synchronized(waitList)
			{
				int size = waitList.size();

				for (int i=0; i<size; i++ )
				{
					TXJob job = waitList.elementAt(i);
					if (job != null)
					{
						// notify requires the job's monitor, so each waiter is woken while holding
						// that job's lock.
						synchronized(job)
						{
							job.notify();
						}
					}
				}
			}
		}
		else
		{
			synchronized (jobs)
		    {
				jobs.notifyAll();
		    }
		}
	}

	/**
	 * find out if the specified job is in the TXJobStore
	 * @param tid - tansction id
	 * @return booleann flag indicatig whether or not job is found.
	 * @throws TXJobException
	 */
	public boolean jobExists(String tid)
		throws TXJobException
	{
		if (! inCluster)
		{
			return jobs.containsKey(tid);
		} 
		else
		{
			try
			{
				boolean rc = store.contains(rootCtx,KEY+tid);
				return rc;
			} catch (Exception e)
			{
				JournalLogger.logError(9998, 63, e);
				throw new TXJobException(e);
			}
		}
	}	

	/**
	 * find out if the specified job is gone from the TXJobStore
	 * @param tid - transaction id
	 * @return booldean value
	 */
	public boolean jobGone(String tid)
	{
		// In a cluster another server may still hold the job, so a job is never reported gone
		// here.
		if (inCluster) return false;
		return ! jobs.containsKey(tid);
	}

	/**
	 * return the requested TXJob instance
	 * @param tid - transaction id
	 * @return TXJob object
	 */
	public Object viewJob(String tid) 
	{
		if (! inCluster)
	    {
		  return jobs.get(tid);
	    }
		else
		{
			try
			{
				Values tmp = store.get(rootCtx,KEY+tid);
				if (tmp == null)
				{
					return null;
				}
				return tmp.get("TXJob");
			} catch (Exception e)
			{
				JournalLogger.logError(9998, 63, e);
				return null;
			}
		}
	}

	/**
	 * If the job is not locked, take the lock and return null. Otherwise return the TXJob object if it exists, or null.
	 * @param tid - transaction id
	 * @return TXJob object or null
	 * @throws TXJobException
	 */
	public Object getJobNoWait(String tid) throws TXJobException
	{
		if (! inCluster)
	   {
		  return jobs.get(tid);
	   }
		else
		{
			try 
			{
				// Checking and then putting are two separate store calls, so two servers can both
				// find the lock absent and both take it.
				if (!store.contains(rootCtx,LOCK+tid)) 
            {
					// the key doesn't exist
					store.put(rootCtx,LOCK+tid,ownerId);
          // Null means this caller now holds the lock. Null also means the lock exists but the job
          // does not, so callers cannot tell those two cases apart.
          return null;
				}

				// The lock is there. Does the Job exist also?
				if (!store.contains(rootCtx,KEY+tid))
            {
               return null;
            }
				Values tmp = store.get(rootCtx,KEY+tid);
				return tmp.get("TXJob");
			} catch (Exception e)
			{
				JournalLogger.logError(9998, 63, e);
				throw new TXJobException(e);
			}
		}
	}

	/**
	 * Remove locks held by server instances that are no longer active in the cluster.
	 * @param clusterHosts - hosts currently in the cluster
	 */
	public void purgeStaleLocks(Values clusterHosts)
	{
			if (inCluster)
			{
				try
				{
					// jobKeys yields transaction ids, so lock keys are built as L+tid. Locks whose
					// job header has already been removed are never visited.
					Enumeration en = jobKeys();
					while (en.hasMoreElements())
					{
						String tid = (String)en.nextElement();
						Values v = null;
						try
						{
							v = store.get(rootCtx,LOCK+tid);
						} catch (Exception e)
						{
							// A lock that cannot be read is treated as ownerless and left alone.
							v = new Values();
						}
						if (v == null)
						{
							v = new Values();
						}
						String serverport = v.getString("ownerId");
						String instance = v.getString("ownerInstance");
						if (serverport != null)
						{
							String hostPortArray[] = IPAddressUtil.splitHostAndPortString(serverport);
							String server = hostPortArray[0];
							String port = hostPortArray[1];
							if (server != null && port != null)
							{
								// A lock from this host and port that carries a different instance
								// value belongs to an earlier run of this server, so it is
								// removed.
								if ((getOwner()).equalsIgnoreCase(serverport))	// Is local this server?
								{
									if (! ownerInstance.equalsIgnoreCase(instance))
									{
										store.remove(rootCtx,LOCK+tid);
									}
								}
								else	// Is not local, check if the owner is still in the cluster.
								{
									// clusterHosts is looked up by host only, so the port plays no
									// part in whether a remote lock survives.
									if (clusterHosts.get(server) == null)
									{
										store.remove(rootCtx,LOCK+tid);
									}
								}
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					JournalLogger.logError(9998, 63, e);
				}
			}
	}



	/**
	 * Get the TXJob object if it exists.  Do not lock the job object.
	 * @param tid - transaction id
	 * @return TXJob object
	 * @throws TXJobException
	 */
	public Object getJob(String tid) throws TXJobException

	{
		if (! inCluster)
		{
			return jobs.get(tid);
		} 
		else
		{
			try
			{
				if (!store.contains(rootCtx,KEY+tid)) return null;
				Values tmp = store.get(rootCtx,KEY+tid);
				return tmp.get("TXJob");
			} catch (Exception e)
			{
				JournalLogger.logError(9998, 63, e);
				throw new TXJobException(e);
			}
		}
	}

	/**
	 * Get the TXJob if it is ours and it exists.  If it does not exist OR is not ours return null.
	 * @param tid - transation id
	 * @return TXJob object or null
	 * @throws TXJobException
	 */
	public Object getJobIfMine(String tid) throws TXJobException {
		if (! inCluster)
		{
			return jobs.get(tid);
		}
		else
		{
			try
			{
				String curOwner = jobOwner(tid);
				// A job with no lock is returned to anyone, the same as getJob.
				if (curOwner == null)
					return getJob(tid);
				if (!curOwner.equals(getOwner())) 
            {
					return null;
				}
				Values tmp = store.get(rootCtx,KEY+tid);
				return tmp.get("TXJob");
			} catch (Exception e)
			{
				JournalLogger.logError(9998, 63, e);
				throw new TXJobException(e);
			}
		}
	}

	/**
	 * Release the job. This store keeps nothing to release.
	 * @param tid - transation id
	 * @throws TXJobException
	 */
	public void releaseJob(String tid) throws TXJobException
	{
		if (! inCluster)
		{
			return;
		}
	}


	/**
	 * Put the TXJob object in the wait list. 
	 * @param job - the job object to wait on
	 * @throws TXJobException
	 */
	public void doWait(TXJob job)
		throws TXJobException
	{
		try
		{
			if (! inCluster)
			{
				synchronized(waitList)
				{
					waitList.add(job);
				}

				// The caller must already hold the job's monitor, or wait throws
				// IllegalMonitorStateException. An interrupt ends the wait silently.
				job.wait();
			}
			else
			{
				synchronized(jobs)
				{
					releaseJob(job.getTid());
					// Waits at most jobPendingWait ms for a notifyAll on jobs, then blocks on the
					// job itself with no timeout.
					jobs.wait(jobPendingWait);
				}
				job.wait();
			}
		} catch (InterruptedException ie)
		{
		}
	}

	/**
	 * Notfies all jobs waiting on the job to terminate.
	 * @param job - the job object wait on.
	 * @throws TXJobException
	 */
	public void doNotify(TXJob job) throws TXJobException
	{
		// The caller must hold the job's monitor. Only one waiter on the job is woken.
		job.notify();
		if (! inCluster)
		{
			synchronized(waitList)
			{
				waitList.removeElement(job);
			}
		}
		else
		{
			synchronized(jobs)
			{
				jobs.notifyAll();
				releaseJob(job.getTid());
			}
		}
	}

	/**
	 * Put the job in the job store
	 * @param tid - transaction id
	 * @param job - TXJob object
	 * @return boolean value indicating whether or not job was added
	 * @throws TXJobException
	 */
	public boolean addJob(String tid, TXJob job) throws TXJobException
	{
		if (! inCluster)
		{
			// Only the local table rejects a duplicate tid. In a cluster an existing job header is
			// overwritten and true is always returned.
			if (jobs.containsKey(tid))
            {
				return false;
            }
			jobs.put(tid, job);
		}
		updateJob(job);
		return true;
	}

	/**
	 * Get the job data from the job store
	 * @param job - TXJob object
	 * @return IData document
	 * @throws TXJobException
	 */
	public IData getJobData(TXJob job) throws TXJobException
	{
		IData data = job.getData();
	  
		if (data != null) return data;
		
		Values v = null;
	
	   try
	   {
	      try
	      {
	         v = store.get(rootCtx,DATA+job.getTid());
	      } catch (Exception e)
	      {
	         throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_LOAD_NULL_DATA, "", e);
	      }
	      // If the store has no data for the tid, v is null and the resulting exception is
	      // reported as TXJOB_TXMGR_LOAD_DATA.
	      data = v.getIData();
	   }
	   catch (Exception e)
		{
		    throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_LOAD_DATA, "", e);
		}
		
		return data;
	}

	/**
	 * Does the job have data?
	 * @param job
	 * @return true if data is found for the job
	 * @throws TXJobException
	 */
	public boolean jobHasData(TXJob job) throws TXJobException
	{
		// Never returns false for a missing store entry: getJobData throws instead.
		return getJobData(job) != null;
	}

	/**
	 * Update the job in the job store.
	 * @param job
	 * @throws TXJobException
	 */
	public void updateJob(TXJob job)
		throws TXJobException
	{
		updateJob(job,false,false);
	}

	/**
	 * Update the job in the job store.
	 * @param job
	 * @param retainLock
	 * @throws TXJobException
	 */
	public void updateJob(TXJob job, boolean retainLock, boolean bReverseupdateallowed)
		throws TXJobException
	{
		String tid = job.getTid();

		try 
		{
				// The header and the data are kept under separate keys (K+tid and D+tid), so the
				// job can be read without loading its data.
				Object o[][] = {{"TXJob",job}};
				Values hdr = new Values(o);
				try
				{
				  store.put(rootCtx,KEY+tid,hdr);
				} catch (Exception re)
				{
					throw new TXJobException(re);
				}
					
				// now, if this is the first update, then there is some data as well
				IData data = job.getData();
				if (data != null)
				{	
					try
					{
						store.put(rootCtx,"D"+tid,com.wm.util.Values.use(data));
					} catch (Exception re)
					{
						throw new TXJobException(re);
					}
					// Once the data is stored it is cleared from the job, so later updates write
					// only the header and getJobData reads the data back from the store.
					job.resetData();  // Don't store data in memory
				}
		}
		catch (Exception e)
		{
			throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_UPDATE,"", e);
		}
		finally
		{
			  com.wm.app.b2b.util.tx.TXRmtJobMgr.debugLog("updateJob " + job.getStatus(),tid,7);
			  if (inCluster) 
        {
				if (! retainLock)
				{
				}
			}
		}
	}

	/**
	 * Remove the job from the job store.
	 * @param tid
	 * @throws TXJobException
	 */
	public void removeJob(String tid)
		throws TXJobException
	{
	  TXJob job;
		if (! inCluster)
		{
			// Outside a cluster an id unknown to the table returns early, leaving any store
			// entries under that id in place.
			job = (TXJob)jobs.remove(tid);
            if (job == null)
			{
				return;
			}
		}
		try
		{
			// Assuming it is our lock
		if (store.contains(rootCtx,KEY+tid)) store.remove(rootCtx,KEY+tid);
        if (store.contains(rootCtx,DATA+tid)) store.remove(rootCtx,DATA+tid);		
		if (inCluster && store.contains(rootCtx,LOCK+tid)) store.remove(rootCtx,LOCK+tid);
		} catch (Exception e)
		{
			JournalLogger.logError(9998, 63, e);
			throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_REMOVE_JOB,"", e);
		}
		return;
	}

	/**
	 * Get the job keys from the store
	 * @return enumeration of the job tids
	 */
	public Enumeration jobKeys()
	{
		if (! inCluster) return jobs.keys();

		String[] en = null;
		Vector KeysOfJobs = new Vector();
		try
		{
			en = getKeysStringArray();
			for (int i = 0; i < en.length; i++)
			{
			  KeysOfJobs.add(en[i]);
			}
		}
	   catch (Exception e)
	   {
	   }
	   return new JobKeys(KeysOfJobs.elements());
	}

	/**
	 * Start a sweep by taking the sweep lock.
	 */
	public boolean startSweep()
		throws TXJobException
	{
		boolean rc = false;
		if (! inCluster) return true;

		try
		{
			// Put overwrites without checking, so the last server to start a sweep owns the lock
			// and true is always returned.
			store.put(rootCtx,"Sweeper",ownerId);
			rc = true;
		} catch (Exception e)
		{
			JournalLogger.logError(9998, 63, e);
			throw new TXJobException(e);
		}
		return rc;
	}

	/**
	 * End the sweep and release the sweep lock.
	 */
	public void endSweep()
		throws TXJobException
	{
		if (! inCluster) return;

		try
		{
			// Only the server named in the sweep lock may release it. Any other caller gets
			// TXJOB_TXMGR_JOB_NOT_LOCKED.
			if (!haveSweepLock()) throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_JOB_NOT_LOCKED, "");

			try
			{
				store.remove(rootCtx,"Sweeper");
			} catch (Exception e)
			{
				throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_UNABLE_REMOVE_LOCK, "", e);
			}

		} catch (Exception e)
		{
			JournalLogger.logError(9998, 63, e);
			throw new TXJobException(e);
		}
	}

	private String jobOwner(String tid)
		throws Exception
	{
		Values tmp = null;
		tmp = store.get(rootCtx,LOCK+tid);
		return (tmp == null ? null : tmp.getString("ownerId"));
	}

	private boolean haveSweepLock()
		throws Exception
	{
		Values tmp = store.get(rootCtx,"Sweeper");

		if (tmp == null) return false;

		String jobOwner = tmp.getString("ownerId");
		if (jobOwner != null && jobOwner.equals(getOwner()))
		{
			return true;
		}
		return false;
	}

	private void updateJobFile(TXJob job)
		throws TXJobException
	{
		Coder coder = new XMLCoder(true);
		Object[][] o = { { "TXJob", job } };
		Values data = new Values(o);

		String tid = job.getTid();

		File oldFile = jobFile(tid);
		File newFile = tmpJobFile(tid);
		File backupFile = backupJobFile(tid);
		boolean done = false;
		// Each out-of-memory failure sleeps 10 s. More than 30 retries, roughly 5 minutes, gives
		// up; an interrupt sets tries to 100 so the next failure gives up at once.
		int tries = 0; // give up after 5 minutes ala out of memory

		while (!done)
		{
			try
			{
				// The job is written to a temp file, the old file is kept as a .bak, and then the
				// temp file is renamed over the job file. The rename results are ignored.
				if (newFile.exists()) newFile.delete();
				coder.writeToFile(newFile, data);
				if (backupFile.exists()) backupFile.delete();
				boolean cleanBackup = false;
				if (oldFile.exists())
				{
					// save a backup in case of failure
					oldFile.renameTo(backupFile);
					cleanBackup = true;
				}
				newFile.renameTo(oldFile);
				if (cleanBackup) backupFile.delete();
				done = true;
				JournalLogger.logDebugPlus(3, 29, 63, job.getStatusMsg());
			}
			catch (OutOfMemoryError e)
			{
				if (tries > 30)
					throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_UPDATE, "", e);
				try {
					Thread.sleep(10000);
				} catch (InterruptedException i)
				{
					tries = 100; // won't try again
				}
				tries++;
			}
			catch (Throwable e)
			{
				throw new TXJobException(TXJobExceptionBundle.class, TXJobExceptionBundle.TXJOB_TXMGR_UPDATE, "", e);
			}

		}
	}
	private File jobFile(String tid)
	{
		return new File(storePath + File.separator + tid + FILE_EXTENSION);
	}

	private File tmpJobFile(String tid)
	{
		return new File(storePath + File.separator + tid + TMP_EXTENSION);
	}

	private File backupJobFile(String tid)
	{
		return new File(storePath + File.separator + tid + BAK_EXTENSION);
	}

	// delete orphaned job data

	public void cleanup()
	{
    // Outside a cluster, jobKeys enumerates table tids with no type prefix, so no key starts with
    // D and nothing is removed.
    Enumeration enumvar = jobKeys();

    try
    {
        	while(enumvar.hasMoreElements())
        	{
        		String key = (String)enumvar.nextElement();
        		String tid = key.substring(1);
        		// In a cluster, jobKeys yields only tids taken from K keys, so this D branch is
        		// reached only when a tid itself begins with D.
        		if (key.startsWith(DATA))
        		{
        			if (!store.contains(rootCtx,KEY+tid))
        			{
        				// delete the data
        				store.remove(rootCtx,key);
       				    JournalLogger.logDebugPlus(3, 73, 63, tid);
        			}

        		}
        	}
    }
    catch (Exception e)
    {
    }

	}

	class JobFileFilter implements FilenameFilter
	{
		String ext;

		JobFileFilter(String ext)
		{
			this.ext = ext;
		}

		public boolean accept(File dir, String name)
		{
			return name.endsWith(ext);
		}
	}

	public class JobKeys implements Enumeration
	{
		Enumeration keys;
		String next; // next key in enumeration that is a Job

		public JobKeys(Enumeration keys)
		{
			this.keys = keys;
		}

		public boolean hasMoreElements()
		{
			// next caches one lookahead. nextElement returns null if hasMoreElements was not
			// called first.
			if (next != null) return true;

			while (keys.hasMoreElements())
			{
				// D and L keys are skipped, so only job ids are enumerated.
				String key = (String)keys.nextElement();
				String tid = key.substring(1);
				if (key.startsWith(KEY))
				{
					next = tid;
					break;
				}
			}
			return next != null;
		}

		public Object nextElement()
		{
			Object tmp = next;
			next = null;
			return tmp;
		}
	}

	private boolean isConfigForCluster()
   {
      return Boolean.valueOf(Config.getProperty("false", "watt.server.cluster.aware"));
   }
	
}
