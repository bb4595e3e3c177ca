/*
 * Shows the list of old-phone makers for the user to choose from. set_view reads Manufacturer
 * entries from the PhoneTips.xml asset and sorts them, with a localized "other" entry always last.
 * It saves the maker list, the maker-to-type map and the parsed document in shared memory for
 * later views. The chosen list position lives in a CMakerSelectHandle, which is also stored in
 * shared memory. When the view is rebuilt, the saved position restores the check mark and enables
 * Next. Choosing a different maker drops any stored phone-model selection.
 */
package com.quanonix.ui;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quanonix.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class ViewSelectOldPhoneMaker extends GeneralViewCtrl
{
        CBtnListener                            m_btnBackPress              = null;
        ArrayList <String>                      m_phoneMakers               = null;
        HashMap <String, String>                m_makerTypeDict             = null;
        CMakerSelectHandle                      m_phoneMakerSelector        = null;
        
        public ViewSelectOldPhoneMaker()
        {
                ViewName = "[select your old phone]";
                m_layoutID = R.layout.layout_listview_ui;
        }
        
        @Override
        Boolean set_in_arg(Object[] args)
        {
                m_btnBackPress = new CBtnListener("com.quanonix.ui.ViewImportData");
                
                // Restored only when both entries exist. set_view rebuilds both from the asset
                // anyway.
                if (has_mem("makerExtType") && has_mem("phoneMakers"))
                {
                        m_phoneMakers = (ArrayList <String>)get_mem("phoneMakers");
                        m_makerTypeDict = (HashMap <String, String>)get_mem("makerExtType");
                }

                // Maker list
                m_phoneMakerSelector = new CMakerSelectHandle();
                if (has_mem("phoneMakerSelector"))
                {
                        // Only the position is copied, into a fresh handle, so clicks act on this
                        // instance's Next button.
                        m_phoneMakerSelector.m_pos = ((CMakerSelectHandle)get_mem("phoneMakerSelector")).m_pos;
                }
                return true;
        }
        
        @Override
        Boolean set_view()
        {
                Log.d(ViewName, "set_view()");
                
                m_selectView.setVisibility(ListView.VISIBLE);
                m_selectView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // Disabled until a maker is clicked or a saved position is restored below.
                m_ibtnNext.setEnabled(false);
                set_step(2);
                
                m_title.setText(get_resource_string(R.string.UI_TITLE_SELECT_OLD_PHONE_MAKER));
                Log.d(ViewName, "first time load phone tips xml.(Maker)");
                
                m_phoneMakers = new ArrayList <String>();
                m_makerTypeDict = new HashMap <String, String>();
                Document doc;
                InputStream   phoneTipsXml = null;
                try
                {
                        phoneTipsXml               = m_parentWindow.getResources().getAssets().open("PhoneTips.xml");
                        SAXReader     xmlReader    = new SAXReader();
                        doc                        = xmlReader.read(phoneTipsXml);

                        // Relative path from the document, so it selects Manufacturer children of
                        // the PhoneTips root element.
                        List nodeList = doc.selectNodes("PhoneTips/Manufacturer");
                        for (int i = 0; i < nodeList.size(); i++)
                        {
                                Node node = (Node)nodeList.get(i);
                                
                                Element e = (Element) node;
                                String makerName    = e.attributeValue("name");
                                String makerExtType = e.attributeValue("exttype");
                                if (makerExtType == null)
                                {
                                        // Makers without an exttype attribute map to "general".
                                        makerExtType = "general";
                                }
                                
                                Log.d(ViewName, "maker:"+makerName+"; type: "+makerExtType);
                                // all others should be the last
                                if (!makerName.equalsIgnoreCase("Others"))
                                {
                                        // "Others" entries from the file, in any letter case, are
                                        // neither listed nor put in the type map.
                                        m_phoneMakers.add(makerName);
                                        m_makerTypeDict.put(makerName, makerExtType);
                                }
                        }
                        
                        put_mem("makerExtType", m_makerTypeDict);
                        // Sorting happens before the localized label is appended, so that label
                        // stays last. For example, makers read as B then A end up as A, B, then
                        // the label.
                        Collections.sort(m_phoneMakers);
                        m_phoneMakers.add(get_resource_string(R.string.OTHER_PHONE_BRAND_MODEL));
                        put_mem("phoneMakers", m_phoneMakers);
                        put_mem("phonetipxml", doc);
                }
                catch (Exception e)
                {
                        e.printStackTrace();
                        // Any read or parse failure, including a Manufacturer element with no name
                        // attribute, aborts set_view with false; the finally block still closes
                        // the stream.
                        return false;
                }
                finally
                {
                        if (phoneTipsXml != null)
                        {
                                try
                                {
                                        phoneTipsXml.close();
                                }
                                catch (IOException e)
                                {
                                        e.printStackTrace();
                                }
                        }
                }
                
                ArrayAdapter <String> adapter = new ArrayAdapter <String>(m_parentWindow, R.layout.listitem_single_check, m_phoneMakers);
                DMIStyle.format_listview(m_selectView);
                m_selectView.setAdapter(adapter);
                m_selectView.setOnItemClickListener(m_phoneMakerSelector);
                // Anything other than -1 is taken as a stored choice, so that row is checked,
                // scrolled into view and Next is enabled.
                if (m_phoneMakerSelector.m_pos != -1)
                {
                        m_selectView.setItemChecked(m_phoneMakerSelector.m_pos, true);
                        m_selectView.setSelection(m_phoneMakerSelector.m_pos);
                        m_ibtnNext.setEnabled(true);
                }
                
                m_ibtnBack.setOnClickListener(m_btnBackPress);
                m_ibtnNext.setOnClickListener(new CBtnListener("com.quanonix.ui.ViewSelectOldPhoneModel"));
                
                // Stored so that returning to this view restores the same position through
                // set_in_arg.
                put_mem("phoneMakerSelector", m_phoneMakerSelector);
                
                return true;
        }
        
        @Override
        void on_back_key()
        {
                m_btnBackPress.onClick(null);
        }
        
        class CMakerSelectHandle extends CSingleSelectHandle 
        {
                /**
                 * Any click, even on the already checked row, enables Next.
                 */
                void additional_op()
                {
                        m_ibtnNext.setEnabled(true);
                }
                
                @Override
                public void onItemClick(AdapterView <?> parent, View view, int position, long id)
                {
                        additional_op();
                        // Picking a different row drops the stored model selection. For example,
                        // with m_pos 3, clicking row 5 deletes phoneModelSelector, while clicking
                        // row 3 again keeps it.
                        if (position != m_pos)
                        {
                                // clear the model selector
                                del_mem("phoneModelSelector");
                        }
                        m_pos = position;
                }
        }
        
}
