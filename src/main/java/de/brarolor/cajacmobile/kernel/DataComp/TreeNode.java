/*
 * Models one node of a document tree held on the server, filled lazily over XML-RPC. getData loads
 * this node's own fields and creates its direct children, linking each back through m_cParent.
 * Path and full name strings are built by walking those parent links up to the node whose m_bRoot
 * flag is set, so the caller must mark the top node as root and build deeper nodes through
 * getData. The remaining calls fetch a document's bytes into the local temp folder, or its change
 * date, for this node's ID.
 */
package de.brarolor.cajacmobile.kernel.DataComp;

import de.brarolor.cajacmobile.kernel.action.GlobalSettings;
import de.brarolor.cajacmobile.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.xmlrpc.android.XMLRPCClient;

public class TreeNode {
	
	/**
	 * Remote method names sent to the server for document download and change-date lookup.
	 */
	private final String DOWNLOAD = "brarolor.downloadDocument";
	private final String CHANGEDATE = "brarolor.getDocumentChangeDate";
	/**
	 * Set by the parent's getData; stays null for nodes created directly, which then need m_bRoot
	 * set before any path is built.
	 */
	public TreeNode m_cParent = null;
	public String m_sParentID = null;
	public String m_sName = null;
	public String m_sClass = null;
	public String m_sComment = null;
	public String m_sID = null;
	public String m_sFileFormat = null;
	public String m_sDirection = null;
	public String m_sCustomData = null;
	/**
	 * Reflects the server's flag only; Children stays null until getData actually receives at
	 * least one child.
	 */
	public Boolean m_bHasChildren = false;
	public Vector<TreeNode> Children = null;
	public Boolean m_bRoot = false;
	public String m_sDateCreate = null;

	
	public TreeNode(String ID)
	{
        this.m_sID = ID;	
	}
	
	/**
	 * Sends credentials and this node's ID, then copies each reply field with toString. A missing
	 * key throws, and the exception is caught and logged, which leaves the fields partly filled.
	 * An empty reply changes nothing.
	 */
	public void getData()
	{
		
		String FunctionName = "brarolor.getTreeChildren";
		
		XMLRPCClient client = new XMLRPCClient(URI.create(GlobalSettings.instance.m_sSV_URI.m_sValue));
		
		Object[] params = {GlobalSettings.instance.m_sSV_UserName.m_sValue, GlobalSettings.instance.m_sSV_Password.m_sValue,GlobalSettings.instance.m_sSV_DeviceName.m_sValue, m_sID.toString()};                                                                               
		
        try{    
        	
              HashMap<String, Object> retList = (HashMap<String, Object>) client.callEx(FunctionName, params);
              
              if (retList.size() > 0)
              {
            	  this.m_sParentID = retList.get("m_sParentID").toString();
            	  this.m_sClass = retList.get("m_sClass").toString();
            	  this.m_sName = retList.get("m_sName").toString();
            	  this.m_sComment = retList.get("m_sComment").toString();
            	  this.m_sFileFormat = retList.get("m_sFileFormat").toString();
            	  this.m_sDirection = retList.get("m_sDirection").toString();
            	  this.m_sCustomData = retList.get("m_sCustomData").toString();
            	  this.m_bHasChildren = (Boolean) retList.get("hasChildren");
            	  this.m_sDateCreate = retList.get("m_sDateCreate").toString();            	 
            	  
            	  Object[] tmpData; 
            	  
            	  tmpData = (Object[]) retList.get("Children");
            	  
            	  // Each child is built from its own map with the same keys and linked to this
            	  // node. Children is never cleared, so a second call appends the reported
            	  // children again.
            	  if (tmpData.length > 0)
            	  {
            		  for (int i = 0; i < tmpData.length; i++)
            		  {
            			  HashMap<String,Object> childDATA =  (HashMap<String,Object>) tmpData[i];
            			  
            			  TreeNode SubNode = new TreeNode(childDATA.get("m_sID").toString());
            			  SubNode.m_sParentID = childDATA.get("m_sParentID").toString();
            			  SubNode.m_sClass = childDATA.get("m_sClass").toString();
            			  SubNode.m_sName = childDATA.get("m_sName").toString();
            			  SubNode.m_sComment = childDATA.get("m_sComment").toString();
            			  SubNode.m_sFileFormat = childDATA.get("m_sFileFormat").toString();
            			  SubNode.m_sDirection = childDATA.get("m_sDirection").toString();
            			  SubNode.m_sCustomData = childDATA.get("m_sCustomData").toString();
            			  SubNode.m_cParent = this;
            			  SubNode.m_bHasChildren = (Boolean) childDATA.get("hasChildren");
            			  SubNode.m_sDateCreate = childDATA.get("m_sDateCreate").toString();
            			  
            			  if (Children == null)
            			  {
            				  Children = new Vector<TreeNode>();
            			  }
            			  Children.add(SubNode);
            		  }
            	  }
            	  
            	  
              }
        }
        catch(Exception e){
        	Log.instance.addLogEntry(e);
        }                               
	}
	
	/**
	 * The full name is the path plus this node's ID. For root R, child A and grandchild B, B gives
	 * "|R|A|B"; the root itself gives "R|R".
	 */
	public String getFullName()
	{
		String Fullname; 
				
		Fullname = getPath() + "|" + this.m_sID; 

		return Fullname;
	}
	
	public String getPath(){
		String Path;
		
		if (this.m_bRoot)
		{
			Path = this.m_sID;
		} else { 
			
			Path = this.GetPathFromParent();	
		
		}
	return Path;
	}
	
	/**
	 * Recurses up the parent links, prefixing "|" and each ancestor's ID, so non-root paths start
	 * with "|". It requires every ancestor up to a root to have m_cParent set.
	 */
	private String GetPathFromParent()
	{
		String Path = "";
		if (this.m_cParent.m_bRoot)
		{
			Path = "|" + this.m_cParent.m_sID;
		} else {
		
			Path = this.m_cParent.GetPathFromParent() + "|" + this.m_cParent.m_sID; 
				
		}
		
		return Path;
	}
	
	public void getNodeFromName(String sFullName)
	{
		getRoot();
		// The pipe is escaped because split takes a regular expression.
		String[] path = sFullName.split("\\|");
		for (int i = 1; i < path.length; i++)
		{
			
		}
	}
	
	/*
	 * einen Node am anfang vom Baum ermitteln
	 */
	private TreeNode getRoot()
	{
		// Climbs the parent links until a node flagged m_bRoot is reached.
		TreeNode retNode = this;
		if (this.m_bRoot)
		{
			retNode = this;
		} else {
			
			retNode = this.m_cParent.getRoot();
			
		}
		return retNode;
	}
	
	/**
	 * Linear search of the given node's direct children by exact ID match, returning the first hit
	 * or null. Node.Children must already be non-null.
	 */
	private TreeNode getChildNodeByID(TreeNode Node, String sID)
	{
		TreeNode retNode;
		
		Iterator<TreeNode> iter = Node.Children.iterator();
		
		while (iter.hasNext()) {
			retNode = iter.next();
			if (retNode.m_sID.equals(sID) ){
				return retNode;
			}	  
		}	
		
		return null;
	}

    /**
     * Returns null when the reply is empty or anything fails; otherwise writes the received bytes
     * to ID.ext in the temp document folder, replacing any existing file.
     */
    public File callXMLRpc_DownloadDocument()
    {
    	File f = null;
    	try{    
    		
    		XMLRPCClient client = new XMLRPCClient(URI.create(GlobalSettings.instance.m_sSV_URI.m_sValue));
    		Object[] params = {GlobalSettings.instance.m_sSV_UserName.m_sValue, GlobalSettings.instance.m_sSV_Password.m_sValue,GlobalSettings.instance.m_sSV_DeviceName.m_sValue, this.m_sID};                                                                               
			 
              HashMap<String, Object> map = (HashMap<String, Object>) client.callEx(DOWNLOAD, params);
              if (!map.isEmpty()){
        	      
            	  byte[] data = (byte[]) map.get("data");
            	  String ext  = (String) map.get("ext");
            	  
            
            	  String fileDir = GlobalSettings.HOME_DOCTMP + File.separator + this.m_sID + "." + ext;
            	  // Refuses names whose resolved path falls outside the folder, for instance an
            	  // extension containing a separator and "..".
            	  if (!isInsideFolder(new File(GlobalSettings.HOME_DOCTMP), new File(fileDir))) {
            		  throw new IOException("Document path outside of document folder: " + fileDir);
            	  }
            	    FileOutputStream fOut = new FileOutputStream(fileDir);
            	    // The finally block closes the stream even when the write fails.
            	    try {
            	    	fOut.write(data);
            	    } finally {
            	    	fOut.close();
            	    }
            	    f = new File(fileDir);
            	  
              }
              
        }
        catch(Exception e){
        	Log.instance.addLogEntry(e);
        }        
        
        return f;
    	
    }
    
    /**
     * Compares canonical paths, so "..", "." and links are resolved first. The trailing separator
     * stops a sibling such as /doc/tmp2/x from counting as inside /doc/tmp.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException
    {
    	String base = folder.getCanonicalPath();
    	if (!base.endsWith(File.separator)) {
    		base = base + File.separator;
    	}
    	return file.getCanonicalPath().startsWith(base);
    }
    
    /**
     * The server replies with a "dd.MM.yyyy HH:mm" string; a non-string reply, a parse failure or
     * a network error is logged and null is returned.
     */
    public Date callXMLRpc_getDocumentChangeDate()
    {
    	Date tmpDate = null;
    	try{    
    		
    		XMLRPCClient client = new XMLRPCClient(URI.create(GlobalSettings.instance.m_sSV_URI.m_sValue));
    		Object[] params = {GlobalSettings.instance.m_sSV_UserName.m_sValue, GlobalSettings.instance.m_sSV_Password.m_sValue,GlobalSettings.instance.m_sSV_DeviceName.m_sValue, this.m_sID};                                                                               
			 
              String tmp = (String) client.callEx(CHANGEDATE, params);
              SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
				
				tmpDate = sdf.parse(tmp);              
              
        }
        catch(Exception e){
        	Log.instance.addLogEntry(e);
        }        
        
        return tmpDate;
    	
    }
     
}
