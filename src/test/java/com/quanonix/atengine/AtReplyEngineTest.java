package com.quanonix.atengine;

import static org.junit.Assert.assertEquals;

import com.quanonix.IParser;
import com.quanonix.data.Field;
import com.quanonix.data.FieldSet;
import com.quanonix.data.FieldSetList;
import com.quanonix.publicobj.ItemArray;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.dom4j.DocumentHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The AT reply engine: reply text to records of field ids by an AtEngine.xml policy. */
@RunWith(RobolectricTestRunner.class)
public class AtReplyEngineTest {

    /** Each record as "id=value" pairs in id order. */
    private static List<String> records(FieldSetList sets) {
        List<String> out = new ArrayList<>();
        for (FieldSet set : sets.items) {
            TreeMap<Integer, String> fields = new TreeMap<>();
            for (ArrayList<Field> list : set.fieldsByType.values()) {
                for (Field f : list) {
                    fields.merge(f.type, f.value, (a, b) -> a + "|" + b);
                }
            }
            out.add(fields.toString());
        }
        return out;
    }

    /**
     * A Field with a Limit is taken only when the limiting slice matches; the Skip positions are skipped in the
     * records its condition names; an Encode field is decoded (UCS-2 hex).
     */
    @Test
    public void limitSkipAndEncodedField() throws Exception {
        CATEngine engine = new CATEngine(RuntimeEnvironment.getApplication());
        engine.m_cfgRoot = DocumentHelper.parseText("<Policy><EntryRegEx>\\+CPBR: ([^\\r\\n]*)</EntryRegEx>"
                + "<ParseSolution><SolutionName>RegexSpliter</SolutionName>"
                + "<SolutionParameter>,(?=(?:[^\"]*\"[^\"]*\")*(?![^\"]*\"))</SolutionParameter></ParseSolution>"
                + "<Skip condition=\"5=6\">2</Skip><Fields>"
                + "<Field ATIndex=\"2\" ExeID=\"104\"><Content InColon=\"true\"/></Field>"
                + "<Field ATIndex=\"2\" ExeID=\"102\"><Limit ATIndex=\"5\">1</Limit><Content InColon=\"true\"/></Field>"
                + "<Field ATIndex=\"4\" ExeID=\"5\"><Content InColon=\"true\" Encode=\"ucshex\"/></Field>"
                + "</Fields></Policy>").getRootElement();
        engine.pre_proc();
        ItemArray done = new ItemArray();
        byte[] reply = ("\r\n+CPBR: 1,\"5550101\",129,\"0041006E006E\",3\r\n+CPBR: 2,\"5550102\",129,\"0042006F0062\",1\r\n"
                + "+CPBR: 3,\"cy@example.com\",129,\"00430079\",6\r\n\r\nOK\r\n").getBytes();
        engine.proc_at_data(0, reply, reply.length, done, new ItemArray());
        FieldSetList sets = new FieldSetList();
        IParser.moveTo(done, sets);
        assertEquals(List.of("{5=Ann, 104=5550101}", "{5=Bob, 102=5550102, 104=5550102}", "{5=Cy}"), records(sets));
    }

    /**
     * CATParser with the SMS policy of AtEngine.xml, as ParseThread runs it: the status processors give the unread
     * flag and the box, the combine processor the number and the decoded text.
     */
    @Test
    public void smsPolicyRunsItsProcessors() {
        CATParser parser = new CATParser();
        assertEquals(0, parser.openFile(RuntimeEnvironment.getApplication(), 2, "moto_p2k_sms"));
        byte[] reply = ("\r\n+CMGL: 1,\"REC UNREAD\",\"5550101\"\r\n00480069\r\n+CMGL: 2,\"REC READ\",\"5550102\"\r\n"
                + "00480069002000740068006500720065\r\n\r\nOK\r\n").getBytes();
        FieldSetList items = new FieldSetList();
        assertEquals(0, parser.sendData(2, reply, reply.length, items, new FieldSetList()));
        assertEquals(List.of("{1=1, 2=1, 3=5550101, 7=Hi}", "{1=0, 2=1, 3=5550102, 7=Hi there}"), records(items));
    }
}
