/*
 * Lists tree nodes as rows for a document browser: each row shows the node name with any custom
 * data in parentheses, its creation text, a plus marker for nodes with children and a type icon
 * chosen by getDocIcon. The constructor copies the given Vector into its own ArrayList, and
 * getCount, getItem and getView read only that copy, so entries added to or removed from the
 * Vector afterwards do not reach those methods. getDocIcon is static and reads the static icon
 * fields, so other code can call it without an adapter instance.
 */
package de.brarolor.cajacmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.brarolor.cajacmobile.R;
import de.brarolor.cajacmobile.kernel.DataComp.TreeNode;

import java.util.ArrayList;
import java.util.Vector;

public class DocumentBrowserAdapter extends ArrayAdapter
{
  private ArrayList<TreeNode> nodes;
  private Context context;

  public DocumentBrowserAdapter(Context context, int resource, Vector<TreeNode> nodes)
  {
    // The Vector itself goes to ArrayAdapter while the copy feeds this class's overrides;
    // ArrayAdapter methods such as add or remove act on the Vector, not on the copy.
    super(context, resource, nodes);
    this.context = context;
    this.nodes = new ArrayList<TreeNode>(nodes);
  }

  /**
   * Drawable resource ids used as icon choices by getDocIcon. The fields are public, static and
   * not final, so code anywhere can reassign one and change the icon of every later lookup; some
   * pairs point at the same drawable, such as workUnitIcon and workunitIcon.
   */
  public static int pdfIcon = R.drawable.pdf;
  public static int stpIcon = R.drawable.stp;
  public static int gendocIcon = R.drawable.document_plain;
  public static int excelIcon = R.drawable.ic_fileformat_excel;
  public static int wordIcon = R.drawable.ic_fileformat_word;
  public static int txtIcon = R.drawable.txt;
  public static int miIcon = R.drawable.mi;
  public static int tifIcon = R.drawable.tiff;
  public static int bmpIcon = R.drawable.bmp;
  public static int htmlIcon = R.drawable.html;
  public static int jpgIcon = R.drawable.jpg;
  public static int mpegIcon = R.drawable.mpeg;
  public static int msgIcon = R.drawable.msg;
  public static int pptIcon = R.drawable.ic_fileformat_powerpoint;
  public static int zipIcon = R.drawable.ic_fileformat_zip;
  public static int aiIcon = R.drawable.ic_fileformat_mi;
  public static int dxfIcon = R.drawable.ic_fileformat_dxf;
  public static int dwgIcon = R.drawable.ic_fileformat_dwg;
  public static int eprtIcon = R.drawable.ic_fileformat_e_drawing;
  public static int	humanIcon = R.drawable.ic_fileformat_user1;
  public static int	humanGroupIcon = R.drawable.ic_fileformat_users2;
  public static int	humanIncorrectIcon = R.drawable.ic_fileformat_human_incorrect;
  public static int	workUnitIcon = R.drawable.ic_fileformat_clipboard;
  public static int	companyIcon = R.drawable.ic_fileformat_office_building;
  public static int	facilityObjectRfidIcon = R.drawable.ic_fileformat_cls_facilityobject_rfid;
  public static int facilityItemIcon = R.drawable.ic_fileformat_cubes;
  public static int folderIcon = R.drawable.ic_fileformat_folder2_yellow;
  public static int folderRFID1Icon = R.drawable.ic_fileformat_folder_document_rfid;
  public static int folderRFID2Icon = R.drawable.ic_fileformat_folder2_yellow_rfid;
  public static int folderLinkedIcon = R.drawable.ic_fileformat_folder_linked;
  public static int objectLinkedIcon = R.drawable.ic_fileformat_folder_facilityobject;
  public static int folderWebIcon = R.drawable.ic_fileformat_web_share;
  public static int folderWebPersonalIcon = R.drawable.ic_fileformat_web_personal;
  public static int documentWebForbiddenIcon = R.drawable.ic_fileformat_web_forbidden;
  public static int folderNoTemplateIcon = R.drawable.ic_fileformat_folder_notemplate;
  public static int folderProject = R.drawable.ic_fileformat_folder_project;
  public static int faxIcon = R.drawable.ic_fileformat_fax;
  public static int emailIcon = R.drawable.ic_fileformat_mail;
  public static int workunitIcon = R.drawable.ic_fileformat_clipboard;
  public static int processIcon = R.drawable.ic_fileformat_clsico_project;
  public static int telNoteIcon = R.drawable.ic_fileformat_receiver2;


  @Override
  public int getCount()
  {
    return nodes.size();
  }

  /**
   * The return type narrows ArrayAdapter's Object to TreeNode, so callers get the node without a
   * cast.
   */
  @Override
  public TreeNode getItem(int position)
  {
    return nodes.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // The id is only the position in the copied list.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup viewGroup)
  {
    TreeNode new_node = nodes.get(position);

    // Without a view to reuse, the row layout is inflated; otherwise the old row is refilled, so
    // every view below is set again.
    if (convertView == null)
    {
      LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.row_documentbrowser, null);
    }

    TextView tv_1 = (TextView)convertView.findViewById(R.id.tv_row_documentbrowser_1);
    // Example: a node named Plan with custom data NODE is shown as Plan (NODE); null or empty
    // custom data leaves the name alone.
    String node_text = new_node.m_sName;
    if (new_node.m_sCustomData != null && new_node.m_sCustomData.length() > 0)
    {
      node_text += " ("+new_node.m_sCustomData+")";
    }
    tv_1.setText(node_text);

    TextView tv_2 = (TextView)convertView.findViewById(R.id.tv_row_documentbrowser_2);
    // The creation text is shown as stored, with no date formatting; an empty value hides the view
    // with GONE.
    if (new_node.m_sDateCreate.length() > 0)
    {
      tv_2.setText(new_node.m_sDateCreate);
      tv_2.setVisibility(View.VISIBLE);
    }
    else { tv_2.setVisibility(View.GONE); }

    ImageView iv_1 = (ImageView)convertView.findViewById(R.id.iv_row_documentbrowser_1);
    // INVISIBLE, not GONE, keeps the marker's space, so names line up whether or not a node has
    // children.
    if (new_node.m_bHasChildren)
    {
      iv_1.setImageResource(R.drawable.plus128x128);
      iv_1.setVisibility(View.VISIBLE);
    }
    else { iv_1.setVisibility(View.INVISIBLE); }

    ImageView iv_2 = (ImageView)convertView.findViewById(R.id.iv_row_documentbrowser_2);
    iv_2.setVisibility(View.VISIBLE);
    // The icon depends on class, direction and custom data as well as on the file format.
    iv_2.setImageResource(getDocIcon(new_node.m_sFileFormat, new_node.m_sClass, new_node.m_sDirection, new_node.m_sCustomData));

    return convertView;
  }
  /**
   * The class decides first, and only a class matching none of the listed ones lets the file
   * format decide. Class, direction and custom data are compared case-sensitively, file formats
   * mostly case-insensitively. Example: class WorkUnit with format CFAX still gets a work unit
   * icon, because the format chain is never reached.
   */
  public static int getDocIcon(String sFileFormat,
                               String m_sClass,
                               String m_sDirection,
                               String m_sCustomdata)
  {
    // Stays 0 for CustomerOrder and PurchaseOrder, whose branches set nothing, so those two
    // classes return 0.
    int iRetVal = 0;
    // For other classes the format chain decides: class Document with format docx gives wordIcon
    // through equalsIgnoreCase, a format not listed such as JPEG gives gendocIcon, and many listed
    // formats, SLDPRT among them, also map to gendocIcon.
    try
    {
      // A null class throws NullPointerException here and ends in the catch with gendocIcon.
      if (m_sClass.toString().equals("EmailMessage") || m_sClass.toString().equals("FaxDoc"))
      {
        if (m_sClass.toString().equals("EmailMessage"))
        {
          // ausgehend picks the mail_out icon, eingehend the mail_in icon, and any other direction
          // the plain mail icon; a null direction throws and ends in the catch.
          if (m_sDirection.equals("ausgehend"))
          {
            iRetVal = R.drawable.ic_fileformat_mail_out;
          }
          else if (m_sDirection.equals("eingehend"))
          {
            iRetVal = R.drawable.ic_fileformat_mail_in;
          }
          else
          {
            iRetVal = R.drawable.ic_fileformat_mail;
          }
        }
        else if (m_sClass.toString().equals("FaxDoc"))
        {
          // Same direction rule as for email, using the fax icons.
          if (m_sDirection.equals("ausgehend"))
          {
            iRetVal = R.drawable.ic_fileformat_fax_out;
          }
          else if (m_sDirection.equals("eingehend"))
          {
            iRetVal = R.drawable.ic_fileformat_fax_in;
          }
          else
          {
            iRetVal = R.drawable.ic_fileformat_fax;
          }
        }
      }
      else if (m_sClass.toString().equals("FacilityReport"))
      {
        iRetVal = R.drawable.report128x128;
      }
      else if (m_sClass.toString().equals("CustomerOrder"))
      {
        // orders get no icon
      }
      else if (m_sClass.toString().equals("Human"))
      {
        iRetVal = R.drawable.users128x128;
      }
      else if (m_sClass.toString().equals("Folder"))
      {
        iRetVal = R.drawable.folder128x128;
      }
      else if (m_sClass.toString().equals("PurchaseOrder"))
      {
        // orders get no icon
      }
      else if (m_sClass.toString().equals("FacilityItem"))
      {
        iRetVal = R.drawable.object128x128;
      }
      else if (m_sClass.toString().equals("FacilityObject"))
      {
        iRetVal = R.drawable.facilityobject128x128;
      }
      else if (m_sClass.toString().equals("WorkUnit"))
      {
        // This test is case-sensitive, unlike the CPROC test in the format chain, so a WorkUnit
        // with format cproc goes on to the custom data checks.
        if (sFileFormat.equals("CPROC"))
        {
          iRetVal = DocumentBrowserAdapter.processIcon;
        }
        else if ("NODE".equals(m_sCustomdata))
        {
          // Reached for custom data NODE; calling equals on the constant gives false for null
          // custom data instead of throwing, so a null falls through to workunitIcon.
          iRetVal = DocumentBrowserAdapter.processIcon;
        }
        else if ("Telefonat".equals(m_sCustomdata))
        {
          // For a phone-call work unit, ausgehend gives receiver2_out, eingehend gives
          // receiver2_in, and any other direction the plain receiver2 icon.
          if (m_sDirection.equals("ausgehend"))
          {
            iRetVal = R.drawable.ic_fileformat_receiver2_out;
          }
          else if (m_sDirection.equals("eingehend"))
          {
            iRetVal = R.drawable.ic_fileformat_receiver2_in;
          }
          else
          {
            iRetVal = R.drawable.ic_fileformat_receiver2;
          }
        }
        else iRetVal = DocumentBrowserAdapter.workunitIcon;
      }
      else if(sFileFormat.equalsIgnoreCase("SLDPRT")) iRetVal = DocumentBrowserAdapter.gendocIcon;
      else if(sFileFormat.equalsIgnoreCase("SLDASM")) iRetVal = DocumentBrowserAdapter.gendocIcon;
      else if(sFileFormat.equalsIgnoreCase("SLDDRW")) iRetVal = DocumentBrowserAdapter.gendocIcon;
      else if(sFileFormat.equalsIgnoreCase("IPT")) iRetVal = DocumentBrowserAdapter.gendocIcon;
      else if(sFileFormat.equalsIgnoreCase("IAM")) iRetVal = DocumentBrowserAdapter.gendocIcon;
      else if(sFileFormat.equalsIgnoreCase("IDW")) iRetVal = DocumentBrowserAdapter.gendocIcon;
      else if(sFileFormat.equalsIgnoreCase("IPN")) iRetVal = DocumentBrowserAdapter.gendocIcon;
      else if(sFileFormat.equalsIgnoreCase("MI")) iRetVal = DocumentBrowserAdapter.miIcon;
      else if(sFileFormat.equalsIgnoreCase("AI")) iRetVal = DocumentBrowserAdapter.aiIcon;
      else if(sFileFormat.equalsIgnoreCase("E3S")) iRetVal = DocumentBrowserAdapter.gendocIcon;
      else if(sFileFormat.equalsIgnoreCase("PDF")) iRetVal = DocumentBrowserAdapter.pdfIcon;
      else if(sFileFormat.equalsIgnoreCase("DOC")) iRetVal = DocumentBrowserAdapter.wordIcon;
      else if(sFileFormat.equalsIgnoreCase("DOCX")) iRetVal = DocumentBrowserAdapter.wordIcon;
      else if(sFileFormat.equalsIgnoreCase("XLS")) iRetVal = DocumentBrowserAdapter.excelIcon;
      else if(sFileFormat.equalsIgnoreCase("XLSX")) iRetVal = DocumentBrowserAdapter.excelIcon;
      else if(sFileFormat.equalsIgnoreCase("PPT")) iRetVal = DocumentBrowserAdapter.pptIcon;
      else if(sFileFormat.equalsIgnoreCase("PPTX")) iRetVal = DocumentBrowserAdapter.pptIcon;
      else if(sFileFormat.equalsIgnoreCase("TXT")) iRetVal = DocumentBrowserAdapter.txtIcon;
      else if(sFileFormat.equalsIgnoreCase("DGN")) iRetVal = DocumentBrowserAdapter.gendocIcon;
      else if(sFileFormat.equalsIgnoreCase("SAT")) iRetVal = DocumentBrowserAdapter.gendocIcon;
      else if(sFileFormat.equalsIgnoreCase("STP")) iRetVal = DocumentBrowserAdapter.stpIcon;
      else if(sFileFormat.equalsIgnoreCase("TIF")) iRetVal = DocumentBrowserAdapter.tifIcon;
      else if(sFileFormat.equalsIgnoreCase("TIFF")) iRetVal = DocumentBrowserAdapter.tifIcon;
      else if(sFileFormat.equalsIgnoreCase("WRL")) iRetVal = DocumentBrowserAdapter.gendocIcon;
      else if(sFileFormat.equalsIgnoreCase("VRML")) iRetVal = DocumentBrowserAdapter.gendocIcon;
      else if(sFileFormat.equalsIgnoreCase("BMP")) iRetVal = DocumentBrowserAdapter.bmpIcon;
      else if(sFileFormat.equalsIgnoreCase("HTML")) iRetVal = DocumentBrowserAdapter.htmlIcon;
      else if(sFileFormat.equalsIgnoreCase("JPG")) iRetVal = DocumentBrowserAdapter.jpgIcon;
      else if(sFileFormat.equalsIgnoreCase("MPEG")) iRetVal = DocumentBrowserAdapter.mpegIcon;
      else if(sFileFormat.equalsIgnoreCase("MSG")) iRetVal = DocumentBrowserAdapter.msgIcon;
      else if(sFileFormat.equalsIgnoreCase("ZIP")) iRetVal = DocumentBrowserAdapter.zipIcon;
      else if(sFileFormat.equalsIgnoreCase("DXF")) iRetVal = DocumentBrowserAdapter.dxfIcon;
      else if(sFileFormat.equalsIgnoreCase("DWG")) iRetVal = DocumentBrowserAdapter.dwgIcon;
      else if(sFileFormat.equalsIgnoreCase("RML")) iRetVal = DocumentBrowserAdapter.gendocIcon;
      else if(sFileFormat.equalsIgnoreCase("CFAX")) iRetVal = DocumentBrowserAdapter.faxIcon;
      else if(sFileFormat.equalsIgnoreCase("CMSG")) iRetVal = DocumentBrowserAdapter.emailIcon;
      else if(sFileFormat.equalsIgnoreCase("CWKU")) iRetVal = DocumentBrowserAdapter.workunitIcon;
      else if(sFileFormat.equalsIgnoreCase("CPROC")) iRetVal = DocumentBrowserAdapter.processIcon;
      else if(sFileFormat.equalsIgnoreCase("CTELN")) iRetVal = DocumentBrowserAdapter.telNoteIcon;
      else if(sFileFormat.equalsIgnoreCase("EPRT")) iRetVal = DocumentBrowserAdapter.eprtIcon;
      else if(sFileFormat.equalsIgnoreCase("EASM")) iRetVal = DocumentBrowserAdapter.eprtIcon;
      else if(sFileFormat.equalsIgnoreCase("EDRW")) iRetVal = DocumentBrowserAdapter.eprtIcon;
      else iRetVal = DocumentBrowserAdapter.gendocIcon;
    }
    catch (Exception e)
    {
      // Any exception, such as a null class or a null format or direction at the point it is
      // compared, yields gendocIcon. A null format with class Folder does not throw, because the
      // format is never read on that path.
      iRetVal = DocumentBrowserAdapter.gendocIcon;
    }

    // The result is a drawable resource id, or 0 for the two order classes.
    return iRetVal;
  }
}
