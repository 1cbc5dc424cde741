package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.search.Info;
import com.wm.lang.ns.search.Item;
import com.wm.lang.ns.search.ResultBuilder;
import com.wm.lang.ns.search.SearchCondition;
import com.wm.lang.ns.search.SearchResult;
import com.wm.lang.ns.search.SearchScope;
import com.wm.lang.ns.search.SearchUtil;
import com.wm.util.JournalLogger;
import com.wm.util.List;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Manages the resolution of external references.
 */
public abstract class DependencyManager {
										   
	/**
	 * Map of registered NSNodes and the references to be returned.
	 */
	private Map<Object, Object> nodes = new HashMap<>();

	/**
	 * Read-write lock used to control access to map of NSNodes
	 * and references.
	 */
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Read lock explicitly defined to control access to map of
	 * NSNodes and references.
	 */
	private final Lock readLock = lock.readLock();

	/**
	 * Write lock explicitly defined to control access to map of
	 * NSNodes and references.
	 */
	private final Lock writeLock = lock.writeLock();

	/**	
	 * Set to true when registrations should be handled and false when they should
	 * be ignored. This is useful for disabling the refactor feature.
	 */
	private boolean enabled = true;

	/**
	 * Dependency manager.
	 */
	protected static DependencyManager _instance;

	/**
	 * Message bundle
	 */
	final static ResourceBundle bundle = ResourceBundle.getBundle("com.wm.lang.ns.resources.RefactorMessageBundle");

	/** constructor is protected */
	protected DependencyManager()
	{

	}

	/**
	 * Return current dependency manager
	 */
	public static DependencyManager current() 
	{
		return _instance;
	}

	/**
	 * Are registrations currently being processed?
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Toggle whether registrations are processed or ignored (e.g., could ignore
	 * them when the content refactoring services have been disabled).
	 */
	public void setEnabled(boolean enabled) {
		// Disabling also forgets every registration, so re-enabling starts from an empty registry
		// until nodes register again. This clear runs without the write lock.
		this.enabled = enabled;
		if (!enabled)
			nodes.clear();
	}

	/**
	 * Register an NSNode (or other object) that may contain external references
	 * that will require resolution. The specified object is accepted whether or
	 * not it has any references. If the specified object is an NSInterface then
	 * false is returned.
	 * 
	 * @param node	the node to register
	 *
	 * @return	true if node was registered; otherwise false.
	 */
	public final boolean register(Object node) {
		if (!enabled) {
			return false;
		}

		if (node == null) {
			return false;
		}

		// A null reference array means the node is not indexable; an empty array is still
		// registered, and resolve treats it as a resolved leaf.
		NSReference[] refs = getReferenceInfo(node);
		if (refs == null) {
			return false;
		}

		// don't register/index interfaces
		if (node instanceof NSInterface) {
			return false;
		}

		try {
			writeLock.lock();

			// Re-registering replaces the previous references instead of merging them;
			// appendReferences merges.
			nodes.put(node, refs);

			return true;
		}
		finally {
			writeLock.unlock();
		}
	}

	/**
	 * Unregister an entry.
	 *
	 * @param node	the node to unregister
	 *
	 * @return	true if the node was unregistered; otherwise false.
	 */
	public final boolean unregister(Object node) {
		if (!enabled) {
			return false;
		}

		if (node == null) {
			return false;
		}

		try {
			writeLock.lock();

			// Returns true even if the node was never registered.
			nodes.remove(node);
		
			return true;
		}
		finally {
			writeLock.unlock();
		}
	}

	/**
	 * Indicates whether dependency manager has registered the specified node. 
	 */
	public final boolean hasNode(Object node) {
		try {
			readLock.lock();			
			return nodes.containsKey(node);
		}
		finally {
			readLock.unlock();
		}
	}
	
	/**
	 * Will return the reference array. Each register will have a list of
	 * reference strings.
	 * 
	 * @param node		the node to register (e.g., NSNode, Package, FullName)
	 *
	 * @return	the list of references or null.
	 */
	protected abstract NSReference[] getReferenceInfo(Object node);

	/**
	 * Will return the node based on the full reference name string.
	 * 
	 * @param node	full reference name string or namespace node
	 * @return the node
	 */
	protected abstract Object getNode(Object node);

	/**
	 * Will return the reference corresponding to a node (e.g., NSNode, Package, ...).
	 * 
	 * @param node	the node
	 * @return	the reference corresponding to the node
	 */
	protected abstract Object getReference(Object node);

	/**
	 * Will return the full name from a reference (e.g., NSNode, Package, ...).
	 * 
	 * @param nodeRef	the NSNode, Package, ...
	 * @return	the reference full name
	 */
	protected abstract String getName(Object nodeRef);

	/**
	 * Will return the type from an object.
	 * 
	 * @param nodeRef the node reference
	 * @return	the type of the node reference
	 */
	protected abstract NSType getType(Object nodeRef);

	/** 
	 * The node represented by the name/type pair is the type that can be published
	 * to an Integration Server for invocation via the "pub.publish:publish" service. 
	 * This is typically expected to be "publishable documents" or "headless services".
	 */
	protected abstract boolean isPublishable (String name, NSType type);
	
	/**
	 * The node represented by the name/type pair corresponds to an XML Schema record.
	 */
	protected abstract boolean isXmlRecord (String name, NSType type);

	/**
	 * 	The node represented by the name/type pair corresponds to a JSON Schema record.
	 */
	protected abstract boolean isJsonSchemaRecord(String name, NSType type);
	
	/**
	 * The node represented by the name/type pair is the type that can be published
	 * to an Integration Server for invocation via the "pub.publish:publish" service. 
	 * This can be of two types either to be mapped to "publishable documents" or "headless services".
	 */
	protected abstract boolean isNotification (String name, NSType type);

	/**
	 * Returns an array of NSNodes corresponding to the specified path. If the
	 * path is in error or the resolution hits a dead end along the path then
	 * an empty array is returned.
	 */
	public abstract Object[] getPathNodes(Object root, String path);

	/**
	 * Will return the unresolved references array for the given object.
	 * 
	 * unresolved 
	 *     +name
	 *     +type
	 *     refs []
	 *         +path
	 * 
	 * @param node
	 * 
	 * @return
	 */
	public final IData getUnResolved(Object node, Filter filter) {
		// resolve always appends exactly one element to parent when it returns false, and when it
		// returns true only if reportAll is set or there are children. With reportAll false and
		// everything resolved, parent can be empty, and then null is returned.
		NSReference refInfo = new NSReference((NSName) getReference(node), null);

		List parent = new List();
		List stack = new List();

		resolveAndLock(refInfo, parent, false, filter, stack);
		if (parent.isEmpty()) {
			return null;
		}

		// The root entry wraps the whole tree; it is returned only if it carries child references,
		// otherwise null.
		ReferenceData result = (ReferenceData) parent.elementAt(0);
		if (result.hasReferences()) {
			return result.getIData();
		}

		return null;
	}

	/**
	 * Will return the resolved references array for the given object.
	 * 
	 * resolved or reference 
	 *     +name
	 *     +type
	 *     refs []
	 *         +path
	 * 
	 * @param node the object
	 * @return
	 */
	public final IData getReferenced(Object node, Filter filter) {
		// reportAll is true here, so the root node is always appended to parent unless it is
		// registered with references and all of them resolved without a child being added.
		NSReference refInfo = new NSReference((NSName) getReference(node), null);

		List parent = new List();
		List stack = new List();

		resolveAndLock(refInfo, parent, true, filter, stack);

		ReferenceData result = (ReferenceData) parent.elementAt(0);
		if (result.hasReferences()) {
			return result.getIData();
		}

		return null;
	}

	/**
	 * Returns the dependent references array for the given object.
	 * 
	 * dependent 
	 *     +name
	 *     +type
	 *     dependencies []
	 *         +path
	 * 
	 * @param node the object
	 * @return
	 */
	public final IData getDependent(Object node, Filter filter, boolean listDependentOnlyOnce) {
		return getDependent(node, filter, null, listDependentOnlyOnce);
	}

	/**
	 *
	 * @param node			the object
	 * @param filter		to reduce the node set
	 * @return
	 */
	public final IData getDependent(Object node, Filter filter) {
		return getDependent(node, filter, null);
	}

	public final IData getDependent(Object node, Filter filter, Object[] excluded) {
		return getDependent(node, filter, excluded, false);
	}

	public final IData getDependent(Object node, Filter filter, Object[] excluded, boolean listDependentOnlyOnce) {
		if (node == null) {
			return null;
		}

		List parent = new List();
		List stack = new List();
		stack.addElement(node);

		// stack is seeded with the start node so that a dependent chain leading back to it is not
		// expanded again.
		if (dependentAndLock(node, parent, filter, stack, excluded, listDependentOnlyOnce)) {
			Object ref = getReference(node);

			String name = getName(ref);
			NSType type = getType(ref);

			DependentData result = new DependentData(ref.toString(), name, type, null,
				isPublishable(name, type), isNotification(name, type), isXmlRecord(name, type),isJsonSchemaRecord(name, type));

			// The root carries no paths; its children are the direct dependents gathered above.
			result.setReferencedBy(parent);

			return result.getIData();
		}

		return null;
	}

	/**
	 *
	 * @param node			the object
	 * @param filter		to reduce the node set
	 * @param excluded		nodes to leave out of the result
	 * @return				the string array of nodes; null if none exist
	 */
	public String[] getDependentNodes(Object node, Filter filter, Object[] excluded) {
		return getDependentNodes(node, filter, excluded, false);
	}

	/**
	 *
	 * @param node			the object
	 * @param filter		to reduce the node set
	 * @param excluded		nodes to leave out of the result
	 * @param listDependentOnlyOnce		if true, is listed only once as the dependent of another node in spite
	 *		 					 		of multiple dependencies on that node
	 * @return				the string array of nodes; null if none exist
	 */
	public String[] getDependentNodes(Object node, Filter filter, Object[] excluded, boolean listDependentOnlyOnce) {
		if (node == null) {
			return null;
		}

		List parent = new List();
		List stack = new List();
		stack.addElement(node);

		// Only the top-level dependents' references are returned; nested referencedBy entries
		// found in the recursion are not flattened into this array.
		if (dependentAndLock(node, parent, filter, stack, excluded, listDependentOnlyOnce)) {
			int size = parent.size();
			String[] dependents = new String[size];
			for (int i = 0; i < size; i++) {
				DependentData dependentData = (DependentData) parent.elementAt(i);
				dependents[i] = dependentData.ref;
			}

			return dependents;
		}

		return null;
	}

	/**
	 * Will return all dependencies, of the specified service, having invalid
	 * paths.
	 *
	 * @param service	service being changed, services dependent upon service
	 *					must be checked for invalid paths
 	 * @return	IData object or null if none found.
 	 */
	public final IData getDependentWithInvalidPaths(Object service, Filter filter) {
		// Seeding the stack with the service stops recursion from expanding the service itself
		// when it depends on itself indirectly.
		List parent = new List();
		List stack = new List();
		stack.addElement(service);

		if (dependentAndLock(service, parent, filter, stack, null, false)) {
			Object ref = getReference(service);

			String name = getName(ref);
			NSType type = getType(ref);

			DependentData result = new DependentData(ref.toString(), name, type, null,
				isPublishable(name, type), isNotification(name, type), isXmlRecord(name, type), isJsonSchemaRecord(name, type));

			/*
			 * Convert result into summary List.
			 */
			result.setReferencedBy(parent);

			/*
			 * Run dependents (referencedBy) and check their paths for invalid paths.
			 */
			for (int i = 0; i < result.refs.length; i++) {
				DependentData data = result.refs[i];
				// getInvalidPaths returns an array parallel to data.paths with null for valid
				// entries, or null when none are invalid.
				data.invalid = getInvalidPaths(data.ref.toString(), data.paths, service);
		
				/*
				 * Remove those not having any invalid paths.
				 */							
				if (data.invalid == null) {				
					// result.refs is a separate array copied from parent, so removing from parent
					// here does not disturb this loop's indexing.
					parent.removeElement(data);
					continue;
				}
				/*
				 * Separate list of valid and invalid path to reduce memory consumption;
				 * thus, removes nulls elements from data.invalid.
				 */
				int num = 0;
				// Compaction keeps paths and invalid aligned. For example, paths [p0,p1,p2] with
				// invalid [null,"x",null] become paths [p1] and invalid ["x"].
				for (int j = 0; j < data.invalid.length; j++) {
					if (data.invalid[j] != null) {
						num++;
					}
				}
		
				String[] paths = new String[num];
				String[] invalid = new String[num];				
				num = 0;
				for (int j = 0; j < data.invalid.length; j++) {
					if (data.invalid[j] != null) {
						paths[num] = data.paths[j];
						invalid[num] = data.invalid[j];
						num++;
					}
				}
				data.paths = paths;
				data.invalid = invalid;
			}

			/*
			 * No dependents with invalid paths.
			 */
			if (parent.isEmpty()) {
				return null;
			}
	
			// Rebuilt from the pruned parent so that dependents with only valid paths are dropped
			// from the output.
			result.setReferencedBy(parent);

			return result.getIData();
		}
		
		return null;
	}

	/**
	 * Retrieves all invalid references for a node. It is NOT recursive!
	 * @param node		the node
	 * @return	all invalid references or null if none exist.
	 */
	public IData getInvalidPaths(Object node) {
		try {
			readLock.lock();		

			// Only direct references of this node are checked; referenced nodes are not inspected
			// for their own invalid paths.
			NSReference[] refs = (NSReference[]) nodes.get(node);

			/*
			 * No references, thus none are invalid.
			 */
			if (refs == null) {
				return null;
			}

			/*
			 * Iterate through refs, collecting IData objects for each invalid
			 * reference (resolution failures are treated as invalid).
			 */
			List invalids = new List();
			Object ref = getReference(node);
			String nsname = ref.toString();
			for (int i = 0; i < refs.length; i++) {
				Object record = getNode(refs[i].getReference());
				String[] paths = new String[1];
				paths[0] = refs[i].getPath();
				String[] invalid = null;

				/*
				 * Test for resolution of a reference (if not resolved return invalid).
				 */
				if (record == null) {
					invalid = new String[1];
					invalid[0] = refs[i].getPath();
				}
				else {
					invalid = getInvalidPaths(nsname, paths, record);
				}

				if (invalid != null) {
					String name = getName(refs[i].getReference());
					NSType type = getType(refs[i].getReference());
					Object aNode = getNode(refs[i].getReference());
					boolean isPublishable = isPublishable(name, type);
					boolean isNotification = isNotification(name, type);
					boolean isXmlRecord = isXmlRecord(name, type);
					boolean isJsonSchemaRecord = isJsonSchemaRecord(name, type);
					String resolved = "unresolved";
					// "resolved" here means the target exists and is itself registered. A target
					// that exists but is unregistered is reported as "unresolved".
					if (aNode != null && nodes.get(aNode) != null) {
						resolved = "resolved";
					}
					ReferenceData refData = new ReferenceData(name, type, paths[0], resolved,
						isPublishable, isNotification, false, isXmlRecord, isJsonSchemaRecord);
					// Only one path is checked per reference, so index 0 is the only entry.
					refData.invalid = invalid[0];
					invalids.addElement(refData);
				}
			}

			/*
			 * No invalid paths.
			 */
			if (invalids.isEmpty()) {
				return null;
			}

			String name = getName(ref);
			NSType type = getType(ref);
			ReferenceData result = new ReferenceData(name, type, null, "resolved",
				isPublishable(name, type), isNotification(name, type), false, isXmlRecord(name, type), isJsonSchemaRecord(name, type));

			result.setReference(invalids);

			return result.getIData();
		}
		finally {
			readLock.unlock();		
		}
	}

	/**
	 * Will return the invalid paths for the given record and path(s) string.
	 * @param paths		an array of paths to check for validity
	 *
	 * @param node					the object
	 * @return	if there are invalid paths, returns an array of the same size as
	 * 			paths but with an entry for each path that was invalid (if it
	 * 			was valid then its entry is null)					
	 */
	protected abstract String[] getInvalidPaths(String nsname, String[] paths, Object node);


	/**	
	 * Will update all references that refer to <i>oldRef</i> with references related
	 * to <i>newRef</i>.  The filter allows the caller to subset the search space.
	 *
	 * @param	oldRef		the current reference
	 * @param	newRef		the new reference
	 *
	 * @throws	Exception	when the expected object is valid	 
	 */
	public final void changeReference(Object oldRef, Object newRef, Filter filter, boolean moveOperation) throws Exception {
		// The entries are snapshotted under the read lock and updated after it is released. This
		// keeps the lock from being held during the subclass update, which may itself register or
		// unregister nodes and would otherwise block on the write lock.
		Object nodes[] = null; Object refs[] = null;

		try {
			readLock.lock();

			nodes = new Object[this.nodes.size()];
			refs = new Object[this.nodes.size()];
		
			int i = 0;
			for (Map.Entry<Object, Object> entry : this.nodes.entrySet()) {
				nodes[i] = entry.getKey();
				refs[i] = entry.getValue();
			  	i++;
			}
		}
		finally {
			readLock.unlock();
		}

		for (int i = 0; i < nodes.length; i++) {
			Object node = nodes[i];
			if (filter != null) {
				// The filter may return a different object; the update is applied to what it
				// returns, while refs come from the original key.
				node = filter.filter(node);
			}
			if (node == null) {
				continue;
			}

			NSReference[] nsrefs = (NSReference[]) refs[i];
			if (nsrefs == null || nsrefs.length <= 0) {
				continue;
			}

			/*
			 * Update references
			 */
			changeReference(node, nsrefs, oldRef, newRef, moveOperation);
		}
	}

	/**	
	 * Will update all references that refer to <i>oldRef</i> with references related
	 * to <i>newRef</i>.  The filter allows the caller to subset the search space.
	 *
	 * @param	oldRef		the current reference
	 * @param	newRef		the new reference
	 *
	 * @throws	Exception	when the expected object is valid	 
	 */
	public final void changeReference(Object oldRef, Object newRef, Filter filter) throws Exception {
		changeReference(oldRef, newRef, filter, false);
	}

	/**	
	 * Will update all references that refer to <i>oldRef</i> with references related
	 * to <i>newRef</i>.  The filter allows the caller to subset the search space but
	 * by default reports successful replacements.
	 *
	 * @param	oldRef		the current reference
	 * @param	newRef		the new reference
	 * @param	refs		collection of referencing nodes to change (filter already applied)
	 * @param   moveOperation	Are we part of a move operation
	 *
	 * @throws	Exception	when the expected object is valid	 
	 */
	public final void changeReference(Object oldRef, Object newRef, Object[] refs, boolean moveOperation) throws Exception {
		NSReference[] nsrefs = null;

		for (Object v : refs) {
			// This map read takes no lock, unlike the other readers.
			nsrefs = (NSReference[]) nodes.get(v);
			if (nsrefs == null || nsrefs.length <= 0) {
				continue;
			}

			/*
			 * Update references
			 */
			changeReference(v, nsrefs, oldRef, newRef, moveOperation);
		}
	}
	/**
	 * Remove references from index. Default implementation simply ignores delete reference request.
	 * @param nsnode NSNode being removed
	 * @throws Exception when the expected object is valid
	 */
	public void deleteReference(NSNode nsnode) throws Exception {
		// do nothing
	}
	
	/**
	 *
	 * Delete specified references that originate from the NSNode.
	 *
	 * @param node	a namespace node
	 * @param references The references being removed at the given path
	 */
	public void deleteReference(NSNode node, String[] references) throws Exception {
		// do nothing
	}

	/**
	 *
	 * Remove the references in the dependents list; these are references either in this node or another.
	 *
	 * @param node	a namespace node
	 * @param dependents list of dependents
	 */
	public void deleteReference(NSNode node, IData dependents) throws Exception {
		// do nothing
	}

	/**	
	 * Will update all references that refer to <i>oldRef</i> with references related
	 * to <i>newRef</i>.  The filter allows the caller to subset the search space.
	 *
	 * Fully qualified name are supported.
	 *
	 * The following rules are used to update a reference:
	 *
	 * 		- If old name and new name are fully qualified name, it is replaced by the
	 * 		  full fully qualified name.
	 *
	 * 		- If old name is fully qualified and new name is not, then it is replaced
	 * 		  by the fully qualified name's short name.
	 *
	 * 		- If old name is not fully qualified and new name is, then it is replaced
	 * 		  by the the full fully qualified name.
	 *
	 * 		- If old name is not fully qualified and new name is not, then it is replaced
	 * 		  by the the short name.
	 *
	 * @param	node		the node to process the references.
	 * @param	refs		the references to process.
	 * @param	oldRef		the current reference
	 * @param	newRef		the new reference
	 *
	 * @throws	Exception	when the expected object is valid	 
	 */
	protected abstract void changeReference(Object node, NSReference[] refs, Object oldRef, Object newRef) throws Exception;
	protected abstract void changeReference(Object node, NSReference[] refs, Object oldRef, Object newRef, boolean moveOperation) throws Exception;	
	
	/**
	 * 
	 * Will update all references that refer to <i>oldRef</i> with references related
	 * to <i>newRef</i>.  The filter allows the caller to subset the search space.
	 * The collection return back is the updated references. 
	 *
	 * @param	parent		the parent node where the reference is being updated
	 * @param	refs		the references to process.
	 * @param	oldRef		the old reference
	 * @param	newRef		the new reference
	 * @param	moveOperation if we're part of a move operation	 
	 * @param 	subPath     subPath under which the references are changed (from old serviceName to newServiceName)	 
	 *
	 * @return collection of updated references
	 * @throws Exception
	 */
	protected abstract Collection<Item> changeReference(Object parent, NSReference[] refs, Object oldRef, Object newRef, boolean copyOperation, boolean moveOperation, String subPath) throws Exception;

	/**
	 * Will return the full names of all registered entries that satify the filter.
	 * 
	 * @param filter	to further reduce the resulting set.
	 * 
	 * @return	list of String object full names which satisfy the criteria
	 */
	public final String[] search(Filter filter) {
		try {
			readLock.lock();		

			java.util.List<String> list = new ArrayList<>();
			for (Object node : nodes.keySet()) {
				if (filter != null) {
					node = filter.securityFilter(node);
					if (node != null) {
						node = filter.filter(node);
					}
				}
				if (node != null) {
					list.add(getName(getReference(node)));
				}
			}
			if (list.isEmpty()) {
				return null;
			}

			return list.toArray(new String[list.size()]);
		}
		finally {
			readLock.unlock();		
		}
	}

	/**
	 * Will return all registered nodes that satify the filter.
	 * 
	 * @param filter	to further reduce the resulting set.
	 * 
	 * @return	the nodes which satisfy the criteria, or null if none
	 */
	public final Object[] searchNodes(Filter filter) {
		try {
			readLock.lock();		

			java.util.List<Object> list = new ArrayList<>();
			for (Object node : nodes.keySet()) {
				if (filter != null) {
					node = filter.securityFilter(node);
					if (node != null) {
						node = filter.filter(node);
					}
				}
				if (node != null) {
					list.add(node);
				}
			}
			if (list.isEmpty()) {
				return null;
			}

			return list.toArray(new Object[list.size()]);
		}
		finally {
			readLock.unlock();		
		}
	}

	/**
	 * Will search the registered entries for a specific path.
	 * 
	 * @param scope			search scope
	 * @param condition		search condition push-down
	 * @return collection of search results, not null.
	 */
	public final Collection<SearchResult> search(SearchScope scope, SearchCondition condition) {
		Collection<SearchResult> results = new LinkedList<>();
		
		// This passes the live key set under the read lock, so iteration cannot race with register
		// and unregister.
		try {
			readLock.lock();
			results.addAll(SearchUtil.search(this.nodes.keySet(), scope, condition));
		}
		finally {
			readLock.unlock();
		}
		
		return results;
	}

	/**
	 * Get dependents for the node and path
	 * 
	 * @param {Namespace} ns	      primary name space to find all dependent.
	 * @param {NSNode}	  node 		  starting namespace node.
	 * @param {String}	  absolutePath  node path of the fields.
	 * 
	 * @return {Collection<SearchResult>} Returning search result back, not null
	 */
	public final Collection<SearchResult> getDependents( Namespace ns, NSNode node, String absolutePath ) {
		Collection<SearchResult> searchResults = new LinkedHashSet<>();
		
		if ( null == node ) {
			return searchResults;
		}
		
		// Passing an empty exclusion array behaves the same as passing null.
		IData dependentData = getDependent(node, null, new Object[]{});
		java.util.List<String> dependentNodeNames = new ArrayList<>();
		
		// First, add the node to the collection.
		dependentNodeNames.add(node.getNSName().getFullName());
			
		if( dependentData != null ) {
			extractDependents(dependentData, dependentNodeNames);
		}
		
		// Build the sub path.
		String subPath = node.createSubPath(absolutePath);
		SearchCondition condition = new SearchCondition( subPath, SearchCondition.SearchStringType.FIELD, node );
		condition.setOriginalPath(absolutePath);
		
		// For the services, push down the signature key.
		if ( node instanceof NSService ) {
			condition.setSignatureType(ServicePathInfo.current().getSignatureType(absolutePath));
		}
		
		searchResults.addAll(dependentNodeNames.stream()
			.filter(s -> s != null && s.length() > 0)
			.map(nodeName -> NSName.create(nodeName))
			.map(nsName -> ns.getNode(nsName))
			.map(nsNode -> nsNode.searchForPath(condition, ns))
			.collect(Collectors.toSet()));
		
		return searchResults;
	}

	/**
	 * Flattens the dependent tree depth-first into unique names, in first-seen order.
	 */
	private void extractDependents( IData dependentData, java.util.List<String> dependentsList ) {
		String name = IDataUtil.getString( dependentData.getCursor(), "name" );
		// Drops everything up to the first '/', keeping the node name; a name without '/' is kept
		// whole because indexOf returns -1.
		String nodeName = name.substring( name.indexOf( '/' ) + 1 );
		
		// Extract, if referenced by other services.
		if( !dependentsList.contains( nodeName ) )
			dependentsList.add( nodeName );
		
		IData[] referencedBy = IDataUtil.getIDataArray( dependentData.getCursor(), "referencedBy" );
		
		if( referencedBy != null && referencedBy.length > 0 ) {
			for ( IData refBy : referencedBy ) {
				if( refBy != null )
					extractDependents( refBy, dependentsList );
			}
		}
	}
	
	/**
	 * Refactor requested paths in the given search result collection with new name.
	 * 
	 * @param oldName		old name of the node.
	 * @param newName		new name of the node.
	 * @param results		collection of search results.
	 * @return	results		refactored results
	 */
	public final Collection<SearchResult> refactor(String oldName, String newName, Collection<SearchResult> results, Namespace ns, String subPath) {
		Collection<SearchResult> outputResults = new LinkedList<>();
		
		for (SearchResult result : results) {
			NSNode nsNode = ns.getNode(result.getNSName());
			
			if (nsNode == null) {
				SearchResult retResult = ResultBuilder.searchResult()
						.setNsName(result.getNSName())
						.setNodePackage(result.getNodePackage())
						.setType(result.getType())
						.build();
			
				// A node missing from the namespace is passed through with its original items,
				// each tagged as not refactored, instead of being dropped.
				retResult.addInfo(new Info(Info.InfoCode.NOT_REFACTORED, bundle.getString("160.2")));
				retResult.addResult(result.getItems());
				retResult.getItems().forEach(item -> item.addItemInfo(new Info(Info.InfoCode.NOT_REFACTORED, bundle.getString("160.2"))));
				
				outputResults.add(retResult);
				
				continue;
			}
				
			SearchResult retResult = nsNode.buildSearchResult();
			Collection<Item> items = result.getItems();
			NSReference[] refs = new NSReference[items.size()];
			int i = 0;
			
			for (Item item: items) {
				// Every found item is rewritten as a reference to oldName at that item's path, so
				// the subclass changes exactly the located fields.
				refs[i] = new NSReference(NSName.create(oldName), item.getPath());
				i++;
			}
			
			try {
				// Runs as both a copy and a move operation, scoped to subPath.
				retResult.addResult(changeReference(nsNode, refs, NSName.create(oldName), NSName.create(newName), true, true, subPath));
			} catch (Exception e) {
				e.printStackTrace();
				
				retResult.addInfo(new Info(Info.InfoCode.NOT_REFACTORED, "Exception:" + e.getMessage()));
				JournalLogger.logError(8, 160, nsNode.getNSName().getFullName(), e.getMessage());
			}
			
			outputResults.add(retResult);
		}
		
		return outputResults;
	}
	
	/**
	 * Entry point for resolving a NSReference into an IData object. It acquires a read
	 * lock as necessary.
	 */
	private final boolean resolveAndLock(NSReference refInfo, List parent, boolean reportAll, Filter filter, List stack) {
		try {
			readLock.lock();
			
			return resolve(refInfo, parent, reportAll, filter, stack);
		}
		finally {
			readLock.unlock();
		}
	}
	
	/**
	 * Will return unresolved references. if this reference does
	 * not have any unresolved references then it will return null.
	 * 
	 * Function was changed to support stack of resolvers objects.  This is needed to 
	 * resolve circular recursion.
	 */
	private final boolean resolve(NSReference refInfo, List parent, boolean reportAll, Filter filter, List stack) {
		// Returns false if this reference or anything below it failed to resolve. It appends
		// exactly one ReferenceData to parent except when the node resolved with references all
		// resolved and reportAll is false, or when it has an empty reference array and reportAll
		// is false.
		NSReference[] refs = null;
		
		/*
		 * Get get the keys list data with the corresponding value.
		 */
		Object node = getNode(refInfo.getReference());
		if (node != null && filter != null) {
			node = filter.filter(node);
		}
		if (node != null) {
			refs = (NSReference[]) nodes.get(node);
		}

		// No registry entry means unresolved: the node is missing, filtered out, or never
		// registered (interfaces are never registered). Such a leaf is always reported, whatever
		// reportAll is.
		if (refs == null) {
			String name = getName(refInfo.getReference());
			NSType type = getType(refInfo.getReference());
			boolean isPublishable = isPublishable(name, type);
			boolean isNotification = isNotification(name, type);
			boolean isXmlRecord = isXmlRecord(name, type);
			boolean isJsonSchemaRecord = isJsonSchemaRecord(name, type);
			boolean isFlowServiceDisabled = isFlowServiceDisabled(refInfo, stack);
			String path = refInfo.getPath();
			String status = "unresolved";
			/*
			 * REST resources are always reported as resolved.
			 */
			if (node instanceof NSInterface) {
				NSInterface nsInterface = (NSInterface) node;
				if (nsInterface.isRESTResource()) {
					status = "resolved";
				}
			}

			parent.addElement(new ReferenceData(name, type, path, status,
				isPublishable, isNotification, isFlowServiceDisabled, isXmlRecord, isJsonSchemaRecord));

			return false;
		}

		// A registered node with no outgoing references counts as resolved and is a leaf. It is
		// listed only when reportAll asks for everything.
		if (refs.length == 0) {
			if (reportAll) {
				String name = getName(refInfo.getReference());
				NSType type = getType(refInfo.getReference());
				boolean isPublishable = isPublishable(name, type);
				boolean isNotification = isNotification(name, type);
				boolean isXmlRecord = isXmlRecord(name, type);
				boolean isJsonSchemaRecord = isJsonSchemaRecord(name, type);
				boolean isFlowServiceDisabled = isFlowServiceDisabled(refInfo, stack);
				String path = refInfo.getPath();
				String status = "resolved";

				parent.addElement(new ReferenceData(name, type, path, status,
					isPublishable, isNotification, isFlowServiceDisabled, isXmlRecord, isJsonSchemaRecord));
			}
			
			return true;
		}

		// Cycle detection uses the stack of nodes on the current descent path. A node met again is
		// marked "recursive" and not expanded, which ends circular chains.
		boolean isRecursive = stack.contains(node);
		String name = getName(refInfo.getReference());
		NSType type = getType(refInfo.getReference());
		boolean isPublishable = isPublishable(name, type);
		boolean isNotification = isNotification(name, type);
		boolean isXmlRecord = isXmlRecord(name, type);
		boolean isJsonSchemaRecord = isJsonSchemaRecord(name, type);
		boolean isFlowServiceDisabled = isFlowServiceDisabled(refInfo, stack);
		String path = refInfo.getPath();
		String status = isRecursive ? "recursive" : "reference";

		ReferenceData item = new ReferenceData(name, type, path, status,
			isPublishable, isNotification, isFlowServiceDisabled, isXmlRecord, isJsonSchemaRecord);

		boolean resolved = true;
		if (isRecursive) {
			parent.addElement(item);
		}
		else {
			// The node is pushed but never popped, so the stack holds every node visited so far,
			// not just the current path. A node reached a second time through another branch is
			// therefore also reported as "recursive".
			stack.addElement(node);
			
			List newParent = new List();
			
			for (int i=0; i < refs.length; i++) {
				if (!resolve(refs[i], newParent, reportAll, filter, stack)) {
					resolved = false;	// reference did not resolve
				}
			}

			// Without reportAll, only branches holding an unresolved reference are kept, so
			// getUnResolved yields just the failing chains.
			if (!resolved || reportAll) {
				item.setReference(newParent);
				
				parent.addElement(item);
			}
		}

		return resolved;
	}

	/**
	 * Return whether or not the flow service is disabled. If nodeRef is not a flow
	 * service, then will return false.
	 */
	protected abstract boolean isFlowServiceDisabled(NSReference nodeRef, List stack);

	/**
	 * Entry point for searching for dependents, which will acquire necessary read
	 * lock.
	 */
	private final boolean dependentAndLock(Object node, List parent, Filter filter, List stack, Object[] excluded, boolean listDependentOnlyOnce) {
		try {
			readLock.lock();

			return dependent(node, parent, filter, stack, excluded, listDependentOnlyOnce);
		}
		finally {
			readLock.unlock();
		}
	}

	/**
	 * Walks every registered node and collects those whose references resolve to exactly the given
	 * node (identity comparison, not equals), building a DependentData per match. Returns true if
	 * at least one dependent was found. The stack guards against cycles: a node already on it is
	 * still reported but not descended into, so A->B->A terminates.
	 */
	private final boolean dependent(Object node, List parent, Filter filter, List stack, Object[] excluded, boolean listDependentOnlyOnce) {
		boolean find = false;
		boolean recurse = true;

		// With listDependentOnlyOnce, Java and flow services and schemas do not recurse into their
		// own dependents, so only direct dependents are listed for them. REST resources still
		// recurse because of the check below.
		if(listDependentOnlyOnce && node instanceof NSNode) {
			if( ((NSNode)node).getNodeTypeObj().equals(NSService.TYPE) ) {
			
				if( (((NSService)node).getServiceType().isJavaService()) || (((NSService)node).getServiceType().isFlowService()) )
					recurse= false;
			} else if (((NSNode)node).getNodeTypeObj().equals(NSSchema.TYPE)) {
				recurse = false;
			}
		}

		for (Object node_p : nodes.keySet()) {
			Object node_o = node_p;
			if (filter != null) {
				node_o = filter.filter(node_o);
			}

			if (excluded != null) {
				for (int i = 0; i < excluded.length; i++) {
					// Exclusion is by identity and is applied after the filter, so it compares
					// against the filtered object, not the registered key.
					if (node_o == excluded[i]) {
						node_o = null;
						break;
					}
				}
			}

			if (node_o == null) {
				continue;
			}

			// Looks up with the filtered object. If the filter returns a different object than the
			// key, this can miss the map entry.
			NSReference[] refs = (NSReference[]) nodes.get(node_o);

			List paths = new List();
			for (int i = 0; i < refs.length; i++) {
				// One dependent may reference the node at several paths; all matching paths are
				// gathered so the node appears once with a paths array, e.g. refs at "a/b" and "c"
				// give paths ["a/b","c"].
				if (node == getNode(refs[i].getReference())) {
					paths.addElement(refs[i].getPath());
				}
			}
			if (!paths.isEmpty()) {
				String[] thePaths = new String[paths.size()];
				paths.copyInto(thePaths);

				Object ref = getReference(node_o);
		
				String name = getName(ref);
				NSType type = getType(ref);
				DependentData item = new DependentData(
					ref.toString(), name, type, thePaths, isPublishable(name, type), isNotification(name, type), isXmlRecord(name, type), isJsonSchemaRecord(name, type));
		
				parent.addElement(item);

				// The dependent is added to parent before the stack check, so a recursive
				// dependent still shows in the output, just without its own referencedBy.
				if (stack.contains(node_o)) {
					// already on the stack: don't process it again nor look
					// for its dependents
				}
				else {
					stack.addElement(node_o);

					List newParent = new List();
					// setReferencedBy is only called when the recursive call found something, so a
					// leaf dependent keeps refs null. DependentData.getIData relies on that to
					// order leaves first.
					if ((recurse || (node_o instanceof NSRESTResource))
						&& dependent(node_o, newParent, filter, stack, excluded, listDependentOnlyOnce))
					{
						item.setReferencedBy(newParent);
					}
				}

				if (!find) {
					find = true;
				}
			}
		}

		return find;
	}

	/**
	 * Appends new references to existing ones. This is useful to allow for the dynamic
	 * collection of references.
	 * @param node		the node to register (e.g., NSNode, Package, FullName)
	 * @param refs		the new references
	 * @return true if the reference array was updated
	 */
	public boolean appendReferences(Object node, NSReference[] refs)
	{
		// Calls while disabled are ignored, as in register.
		if(!this.enabled)
			return false;

		if (node == null)
			return false;

		if (refs == null || refs.length == 0)
			return false;

		// don't register/index interfaces
		if (node instanceof NSInterface)
			return false;

		try
		{
			writeLock.lock();

			NSReference[] oldRefs = (NSReference[]) nodes.get(node);
			if(oldRefs == null)
				nodes.put(node, refs);
			else
			{
				// Appends without removing duplicates; a reference appended twice is stored twice.
				NSReference[] updatedRefs =
					Stream.concat(Arrays.stream(oldRefs), Arrays.stream(refs)).toArray(NSReference[]::new);
				nodes.put(node, updatedRefs);
			}

			return true;
		}
		finally
		{
			writeLock.unlock();
		}
	}

	private static class ReferenceData {
		public static final String REF_NAME = "name";
		public static final String REF_TYPE = "type";
		public static final String REF_PATH = "path";
		public static final String REF_STATUS = "status";
		public static final String REF_REFERENCE = "reference";
		public static final String REF_INVALID = "invalidPath";
		public static final String REF_ISPUBLISHABLE = "isPub";
		public static final String REF_ISXMLRECORD = "isXmlRecord";
		public static final String REF_ISJSONSCHEMARECORD = "isJsonSchemaRecord";
		public static final String REF_ISNOTIFICATION = "isNotification";
		public static final String REF_ISFLOWSERVICEDISABLED = "isFlowServiceDisabled";

		public static final String STATUS_UNRESOLVED = "unresolved";
		public static final String STATUS_RESOLVED = "resolved";
		public static final String STATUS_REFERENCE = "reference";
		public static final String STATUS_RECURSIVE = "recursive";

		String name;
		NSType type;
		String path;
		String invalid;
		boolean isPublishable;
		boolean isNotification;
		boolean isXmlRecord;
		boolean isJsonSchemaRecord;
		boolean isFlowServiceDisabled;
		String status;
		ReferenceData[] refs;
		String[] paths;
		String[] invalids;

		public ReferenceData(String name, NSType type, String path,
			String status, boolean isPublishable, boolean isNotification, boolean isFlowServiceDisabled, boolean isXmlRecord) {
			this.name = name;
			this.type = type;
			this.path = path;
			this.status = status;
			this.isPublishable = isPublishable;
			this.isNotification = isNotification;
			this.isXmlRecord = isXmlRecord;
			this.isFlowServiceDisabled = isFlowServiceDisabled;
		}
		
		/**
		 * Constructor that also sets the JSON schema record flag.
		 * */
		public ReferenceData(String name, NSType type, String path,
				String status, boolean isPublishable, boolean isNotification, boolean isFlowServiceDisabled, boolean isXmlRecord,boolean isJsonSchemaRecord) {
			this(name, type, path, status, isPublishable, isNotification, isFlowServiceDisabled, isXmlRecord);
			this.isJsonSchemaRecord = isJsonSchemaRecord;
		}
		
		public void setReference(List list) {
			if (!list.isEmpty()) {
				this.refs = new ReferenceData[list.size()];
				list.copyInto(this.refs);

				this.status = STATUS_REFERENCE;
			}
		}

		public IData getIData() {
			// sortPaths must run first: it fills paths/invalids from the single path/invalid
			// fields and merges sibling entries, and getIData reads those fields.
			ReferenceData[] sortedRefs = sortPaths();
			IData data = IDataFactory.create();
			IDataCursor c = data.getCursor();
			c.first();

			c.insertAfter(REF_NAME, this.name);
			c.insertAfter(REF_TYPE, this.type);
			c.insertAfter(REF_PATH, this.paths);
			c.insertAfter(REF_ISPUBLISHABLE, String.valueOf(this.isPublishable));
			c.insertAfter(REF_ISNOTIFICATION, String.valueOf(this.isNotification));
			c.insertAfter(REF_ISFLOWSERVICEDISABLED, String.valueOf(this.isFlowServiceDisabled));
			c.insertAfter(REF_ISXMLRECORD, String.valueOf(this.isXmlRecord));
			c.insertAfter(REF_ISJSONSCHEMARECORD, String.valueOf(this.isJsonSchemaRecord));
			
			if (this.invalids != null) {
				c.insertAfter(REF_INVALID, this.invalids);
			}
			c.insertAfter(REF_STATUS, this.status);

			if (sortedRefs != null) {
				IData[] items = sortStatus(sortedRefs);
				c.insertAfter(REF_REFERENCE, items);	
			}
			
			c.destroy();

			return data;
		}

		/**
		 * Merges sibling entries with the same name and disabled flag into one, collecting their
		 * paths. For example, three refs to X at "a", "b" and "c" become one X with paths [a,b,c].
		 * Merged duplicates are nulled in refs, and the compacted array is returned.
		 */
		private ReferenceData[] sortPaths() {
			if (this.paths == null) {
				this.paths = new String[1];
				this.paths[0] = this.path;
			}
			if (this.invalids == null && this.invalid != null) {
				this.invalids = new String[1];
				this.invalids[0] = this.invalid;
			}
			if (this.refs == null) {
				return null;
			}

			int num = 0;
			
			for (int i = 0; i < refs.length; i++) {
				ReferenceData refi = refs[i];
				if (refi == null) {
					continue;
				}

				List pathList = new List();
				// If the first entry has no invalid path, invalids of later merged entries are
				// ignored. If it has one, nulls from later entries may appear in the list.
				List invalidList = refi.invalid == null ? null : new List();
				pathList.addElement(refi.path);
				if (invalidList != null) {
					invalidList.addElement(refi.invalid);
				}
	
				num++;
				for (int j = i + 1; j < refs.length; j++) {
					ReferenceData refj = refs[j];
	
					if (refj != null && refi.isSameAs(refj)) {
						pathList.addElement(refj.path);
						if (invalidList != null) {
							invalidList.addElement(refj.invalid);							
						}
						
						refs[j] = null;
					}
				}
	
				refi.paths = new String[pathList.size()];
				pathList.copyInto(refi.paths);
				if (invalidList != null) {
					refi.invalids = new String[invalidList.size()];
					invalidList.copyInto(refi.invalids);
				}
			}

			ReferenceData[] sortedRefs = new ReferenceData[num];

			num = 0;
			
			for (int i = 0; i < this.refs.length; i++) {
				if (this.refs[i] != null) {
					sortedRefs[num++] = this.refs[i];
				}
			}

			return sortedRefs;
		}

		/**
		 * Output order is unresolved, then resolved, then everything else (reference and
		 * recursive). Within each group the merge order is kept.
		 */
		private IData[] sortStatus(ReferenceData[] refs) {
			if (refs == null) {
				return null;
			}

			int num_unres = 0;
			int num_res = 0;
			int num_ref = 0;
			
			for (int i = 0; i < refs.length; i++) {
				ReferenceData ref = refs[i];
				
				if (STATUS_RESOLVED.equals(ref.status)) {
					num_res++;
				}
				else if (STATUS_UNRESOLVED.equals(ref.status)) {
					num_unres++;
				}
				else {
					num_ref++;
				}
			}

			ReferenceData[] unres = new ReferenceData[num_unres];
			ReferenceData[] res = new ReferenceData[num_res];
			ReferenceData[] reference = new ReferenceData[num_ref];

			num_res = num_unres = num_ref = 0;
			
			for (int i = 0; i < refs.length; i++) {
				ReferenceData ref = refs[i];
				
				if (STATUS_RESOLVED.equals(ref.status)) {
					res[num_res++] = ref;
				}
				else if (STATUS_UNRESOLVED.equals(ref.status)) {
					unres[num_unres++] = ref;
				}
				else {
					reference[num_ref++] = ref;
				}
			}

			IData[] items = new IData[num_res + num_unres + num_ref];
			int index = 0;
			
			if (num_unres > 0) {
				for (int i = 0; i < unres.length; i++) {
					items[index++] = unres[i].getIData();
				}
			}
			
			if (num_res > 0) {
				for (int i = 0; i < res.length; i++) {
					items[index++] = res[i].getIData();
				}
			}
			
			if (num_ref > 0) {
				for (int i = 0; i < reference.length; i++) {
					items[index++] = reference[i].getIData();
				}
			}

			return items;
		}

		boolean hasReferences() {
			return refs != null;
		}

		boolean isSameAs(DependencyManager.ReferenceData refData) {
			boolean retval = false;
		
			// Type is not compared, so two entries with the same name but different types are
			// merged.
			if (refData != null && name.equals(refData.name) && isFlowServiceDisabled == refData.isFlowServiceDisabled)
				return true;

			return retval;
		}
	}

	private static class DependentData {
		public static final String REF_NAME = "name";
		public static final String REF_TYPE = "type";
		public static final String REF_PATHS = "paths";
		public static final String REF_INVALID = "invalidPaths";
		public static final String REF_REFERENCEDBY = "referencedBy";
		public static final String REF_ISPUBLISHABLE = "isPub";
		public static final String REF_ISNOTIFICATION = "isNotification";
		public static final String REF_ISXMLRECORD = "isXmlRecord";
		public static final String REF_ISJSONSCHEMARECORD ="isJsonSchemaRecord";
		
		public static final String STATUS_DEPENDENT = "referencedBy";

		String ref;
		String name;
		NSType type;
		boolean isPublishable;
		boolean isNotification;
		boolean isXmlRecord;
		boolean isJsonSchemaRecord;
		String[] paths;
		String[] invalid;
		DependentData[] refs;

		public DependentData(String reference, String name, NSType type, String[] paths, boolean isPublishable, boolean isNotification, boolean isXmlRecord) {
			this.ref = reference;
			this.name = name;
			this.type = type;
			this.paths = paths;
			this.isPublishable = isPublishable;
			this.isNotification = isNotification;
			this.isXmlRecord = isXmlRecord;
		}
		
		public DependentData(String reference, String name, NSType type, String[] paths, boolean isPublishable, boolean isNotification, boolean isXmlRecord, boolean isJsonSchemaRecord) {
			this(reference, name, type, paths, isPublishable, isNotification, isXmlRecord);
			this.isJsonSchemaRecord = isJsonSchemaRecord;
		}
		
		
		
		public void setReferencedBy(List list) {
			if (!list.isEmpty()) {
				this.refs = new DependentData[list.size()];
				list.copyInto(this.refs);
			}
		}

		public IData getIData() {
			IData data = IDataFactory.create();
			IDataCursor c = data.getCursor();
			c.first();

			c.insertAfter(REF_NAME, this.name);
			c.insertAfter(REF_TYPE, this.type);
			c.insertAfter(REF_PATHS, this.paths);
			c.insertAfter(REF_ISPUBLISHABLE, String.valueOf(isPublishable));
			c.insertAfter(REF_ISNOTIFICATION, String.valueOf(isNotification));
			c.insertAfter(REF_ISXMLRECORD, String.valueOf(isXmlRecord));
			c.insertAfter(REF_ISJSONSCHEMARECORD, String.valueOf(isJsonSchemaRecord));
			
			if (invalid != null) {
				c.insertAfter(REF_INVALID, invalid);
			}

			// Leaves (no referencedBy) are listed before dependents that have their own
			// dependents.
			if (refs != null) {
				int num_res = 0;
				int num_ref = 0;
				
				for (int i = 0; i < refs.length; i++) {
					DependentData ref = this.refs[i];

					if (ref.refs == null) {
						num_res++;
					}
					else {
						num_ref++;
					}
				}

				DependentData[] res = new DependentData[num_res];
				DependentData[] reference = new DependentData[num_ref];

				num_res = num_ref = 0;
				
				for (int i = 0; i < this.refs.length; i++) {
					DependentData ref = this.refs[i];

					if (ref.refs == null) {
						res[num_res++] = ref;
					}
					else {
						reference[num_ref++] = ref;
					}
				}

				IData[] items = new IData[num_res  + num_ref];
				int index = 0;
				
				if (num_res > 0) {
					for (int i = 0; i < res.length; i++) {
						items[index++] = res[i].getIData();
					}
				}
			
				if (num_ref > 0) {
					for (int i = 0; i < reference.length; i++) {
						items[index++] = reference[i].getIData();
					}
				}
			
				c.insertAfter(REF_REFERENCEDBY, items);
			}

			c.destroy();
			
			return data;
		}
	}


	/**
	 * Will execute an external code (e.g., remove other 
	 *	dispatchers from the merge to avoid conflicts) in ordet to reduce the list.
	 */
	public interface Filter {
	
		/**
		 * Will filter the original node based on external criteria.
		 * 
		 * @param original node
		 * @return the filtered node because it satisifies some criteria
		 * 			or null.
		 */
		public Object filter(Object node);

		/**
		 * Applied before filter in the searches; a null from either removes the node.
		 */
		Object securityFilter(Object node);
	}
}
