/*
 * Turns a .gan or .xml project file into a Project. parseProject picks the parser from the type a
 * subclass sets. parseGAN then reads the DOM from the subclass's getDocument in a fixed order:
 * project attributes, work calendar, roles, resources, vacations, the task tree, dependencies,
 * allocations, and finally leftover settings kept as raw strings. The project field is assigned at
 * the start of parseGAN and shared with the private helpers and the inner TempDependency class.
 * Dependencies are collected while tasks load and are created only once every task exists.
 */
package com.garnerex.ganttman_lib.document;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.garnerex.ganttman_lib.project.Project;
import com.garnerex.ganttman_lib.project.UnusedTags;
import com.garnerex.ganttman_lib.project.calendar.HolidayWorkingDay;
import com.garnerex.ganttman_lib.project.calendar.MyCalendar;
import com.garnerex.ganttman_lib.project.calendar.MyCalendarAbstract;
import com.garnerex.ganttman_lib.project.resource.Responsible;
import com.garnerex.ganttman_lib.project.task.Task;
import com.garnerex.ganttman_lib.project.task.TaskManager;
import com.garnerex.ganttman_lib.project.task.TreeItem;
import com.garnerex.ganttman_lib.project.task.dependence.exception.DependenceException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class DocumentAbstract implements DocumentInterface {

    /**
     * Pattern for every date attribute read through getGanDate: four-digit year, two-digit month
     * and two-digit day separated by hyphens.
     */
    public static final String GAN_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * File extensions, compared case-insensitively in parseType.
     */
    public static final String SUFFIX_GAN = "gan";
    public static final String SUFFIX_XML = "xml";
    public static final String SUFFIX_CSV = "csv";
    public static final String SUFFIX_MPP = "mpp";
    /**
     * Handed to each new Project created by parseGAN.
     */
    private final Context context;

    /**
     * Project under construction; parseGAN replaces it on each call, and the helpers and
     * TempDependency read it from here.
     */
    private Project project;

    /**
     * Set by subclasses (LocalDocument fills it from the file name) and read by parseProject to
     * choose a parser.
     */
    protected DocumentInterface.Type type;

    public DocumentAbstract(Context context) {
        this.context = context;
    }

    /**
     * Maps a file name's extension to a Type. The extension is the text after the last dot, but a
     * dot at index 0 is ignored, so ".gan" and "plan" give UNKNOWN while "plan.v2.GAN" gives
     * GANFILE.
     */
    public static DocumentInterface.Type parseType(String fileName) {
        String extension = "";

        int i = fileName.lastIndexOf('.');
        if (i > 0)
            extension = fileName.substring(i + 1);

        DocumentInterface.Type type;
        if (extension.equalsIgnoreCase(SUFFIX_GAN))
            type = DocumentInterface.Type.GANFILE;
        else if (extension.equalsIgnoreCase(SUFFIX_XML))
            type = DocumentInterface.Type.XMLFILE;
        else if (extension.equalsIgnoreCase(SUFFIX_CSV))
            type = DocumentInterface.Type.CSVFILE;
        else if (extension.equalsIgnoreCase(SUFFIX_MPP))
            type = DocumentInterface.Type.MPPFILE;
        else
            type = DocumentInterface.Type.UNKNOWN;

        return type;
    }

    /**
     * GANFILE and XMLFILE both go through parseGAN; CSVFILE, MPPFILE and UNKNOWN throw
     * FileFormatException. A DOMException raised while walking the tree is also reported as
     * FileFormatException.
     */
    @Override
    public Project parseProject() throws FileFormatException, SAXException, IOException, ParserConfigurationException,
            NumberFormatException, ParseException, DependenceException, FileNotFoundException {
        Project project;

        try {
            switch (type) {
                case GANFILE:
                    project = parseGAN();
                    break;
                case XMLFILE:
                    project = parseGAN();
                    break;
                default:
                    throw new FileFormatException();
            }
        } catch (DOMException e) {
            throw new FileFormatException();
        }
        return project;
    }

    protected Project parseGAN() throws SAXException, IOException, ParserConfigurationException, NumberFormatException,
            ParseException, DependenceException, FileNotFoundException, DOMException {
        // A fresh Project is created on each call, so parsing twice never merges results. It must
        // be assigned before any helper runs, because the helpers read this field.
        project = new Project(context);
        Document doc = getDocument();

        NamedNodeMap nm;

        nm = doc.getDocumentElement().getAttributes();
        Node node;

        node = nm.getNamedItem("name");
        if (node != null) {
            project.setName(node.getNodeValue());
        }

        node = nm.getNamedItem("company");
        if (node != null) {
            project.setCompany(node.getNodeValue());
        }

        node = nm.getNamedItem("webLink");
        if (node != null) {
            // The link is stored URL-encoded, so for example "a%20b" becomes "a b".
            project.setWebsite(URLDecoder.decode(node.getNodeValue(), "UTF-8"));
        }

        NodeList nl = doc.getElementsByTagName("description");
        // Only the first description element in document order is used, wherever it sits.
        if (nl.getLength() > 0) {
            Element elem = (Element) nl.item(0);
            String description = getCharacterData(elem);
            project.setDescription(description);
        }

        nl = doc.getElementsByTagName("only-show-weekends");
        if (nl.getLength() > 0) {
            Element e = (Element) nl.item(0);
            String val = e.getAttribute("value");
            // Only the exact value "true" switches the task manager to an all-day calendar;
            // anything else keeps the default.
            if (val.equals("true")) {
                project.getTaskManager().setAllDayCalendar();
            }
        }

        nl = doc.getElementsByTagName("default-week");
        if (nl.getLength() > 0) {
            Element e = (Element) nl.item(0);
            // getAttribute returns an empty string for a missing attribute, so absent days keep
            // the calendar's defaults. Only Saturday and Sunday can become work days ("0"), and
            // only Monday to Friday can become weekend days ("1").
            if (e.getAttribute("sun").equals("0")) {
                project.getTaskManager().getCalendar().setDayType(Calendar.SUNDAY, MyCalendar.DayType.WORK);
            }
            if (e.getAttribute("sat").equals("0")) {
                project.getTaskManager().getCalendar().setDayType(Calendar.SATURDAY, MyCalendar.DayType.WORK);
            }
            if (e.getAttribute("mon").equals("1")) {
                project.getTaskManager().getCalendar().setDayType(Calendar.MONDAY, MyCalendar.DayType.WEEKEND);
            }
            if (e.getAttribute("tue").equals("1")) {
                project.getTaskManager().getCalendar().setDayType(Calendar.TUESDAY, MyCalendar.DayType.WEEKEND);
            }
            if (e.getAttribute("wed").equals("1")) {
                project.getTaskManager().getCalendar().setDayType(Calendar.WEDNESDAY, MyCalendar.DayType.WEEKEND);
            }
            if (e.getAttribute("thu").equals("1")) {
                project.getTaskManager().getCalendar().setDayType(Calendar.THURSDAY, MyCalendar.DayType.WEEKEND);
            }
            if (e.getAttribute("fri").equals("1")) {
                project.getTaskManager().getCalendar().setDayType(Calendar.FRIDAY, MyCalendar.DayType.WEEKEND);
            }
        }

        nl = doc.getElementsByTagName("date");
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) nl.item(i);
                Calendar date = MyCalendarAbstract.getMidnightCalendar();

                String sYear = e.getAttribute("year");
                // An empty or missing year marks a holiday that repeats every year, stored with
                // REPEAT_YEAR.
                boolean everyYear = sYear.equals("");
                int year;
                if (everyYear)
                    year = MyCalendarAbstract.REPEAT_YEAR;
                else {
                    year = Integer.valueOf(sYear);
                }
                // month and date are required; a missing one makes Integer.valueOf throw
                // NumberFormatException.
                int month = Integer.valueOf(e.getAttribute("month"));
                int day = Integer.valueOf(e.getAttribute("date"));

                String strDateType = e.getAttribute("type");
                HolidayWorkingDay.DateType dateType;
                if (strDateType.equals("")) // Standard is HOLIDAY only
                    dateType = HolidayWorkingDay.DateType.HOLIDAY;
                else
                    dateType = HolidayWorkingDay.DateType.getTypeByTag(strDateType);

                String summary = getCharacterData((Element) nl.item(i));

                date.set(Calendar.DAY_OF_MONTH, day);
                // The file's month is 1-based while Calendar's is 0-based, so month "12" becomes
                // 11 (December).
                date.set(Calendar.MONTH, month - 1);
                date.set(Calendar.YEAR, year);
                project.getTaskManager().getCalendar().setHoliday(new HolidayWorkingDay(date, everyYear,
                        dateType, summary));
            }
        }

        nl = doc.getElementsByTagName("roles");
        // Each roles element with a non-empty roleset-name enables that role set.
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) nl.item(i);
                String roleSetName = e.getAttribute("roleset-name");
                if (!roleSetName.equals(""))
                    project.getRoleManager().setRoleSet(roleSetName, true);
            }
        }

        // Roles are created before resources because each resource and allocation looks its role
        // up by the "function" attribute.
        nl = doc.getElementsByTagName("role");
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) nl.item(i);
                project.getRoleManager().createRole(
                        Integer.parseInt(e.getAttribute("id")),
                        e.getAttribute("name")
                );
            }
        }

        nl = doc.getElementsByTagName("resource");
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) nl.item(i);
                int id = Integer.parseInt(e.getAttribute("id"));
                project.getResourceManager().createResource(
                        id,
                        e.getAttribute("name"),
                        e.getAttribute("contacts"),
                        e.getAttribute("phone"),
                        project.getRoleManager().getRole(e.getAttribute("function"))
                );

                // Any element child with a non-empty value attribute is read as the standard rate;
                // if several children have one, the last one wins.
                NodeList subNodes = e.getChildNodes();
                for (int s = 0; s < subNodes.getLength(); s++) {
                    if (subNodes.item(s).getNodeType() == Node.ELEMENT_NODE) {
                        Element subElm = (Element) subNodes.item(s);
                        String strRate = subElm.getAttribute("value");
                        if (strRate != null && !(strRate.equals("") || strRate.isEmpty())) {
                            Log.d("GANTTMAN", "Resource: Standard tare found");
                            Double rate = Double.valueOf(strRate);
                            project.getResourceManager().getResource(id).setStandardRate(rate);
                        }
                    }
                }
            }
        }

        // Vacations are read after all resources exist; start and end are passed on as the raw
        // attribute strings.
        nl = doc.getElementsByTagName("vacation");
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) nl.item(i);
                project.getResourceManager().addDaysOff(
                        Integer.parseInt(e.getAttribute("resourceid")),
                        e.getAttribute("start"),
                        e.getAttribute("end")
                );
            }
        }

        // Dependencies are held back until the whole task tree is loaded, because a depend element
        // may name a task that appears later in the file.
        List<TempDependency> dependencyList = new ArrayList<>();
        // Get tasks
        nl = doc.getElementsByTagName("tasks");
        // item(0) is null when there is no tasks element, and then both the tree and the
        // dependencies are skipped.
        Element tasksRootElement = (Element) nl.item(0);
        if (tasksRootElement != null) {
            TreeItem root = project.getTaskManager().getRoot();
            loadTasks(tasksRootElement, root, dependencyList);
            // Dependencies are created in the order their depend elements appeared.
            for (int i = 0; i < dependencyList.size(); i++) {
                dependencyList.get(i).createDependency();
            }
        }

        // Get allocations
        nl = doc.getElementsByTagName("allocation");
        // Allocations are read last so that both the task and the resource exist; an allocation is
        // skipped when getTask returns null for its task-id.
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) nl.item(i);
                Task task = project.getTaskManager().getTask(Integer.parseInt(e.getAttribute("task-id")));
                if (task != null) {
                    Responsible responsible = new Responsible(
                            task,
                            project.getResourceManager().getResource(Integer.parseInt(e.getAttribute("resource-id"))),
                            project.getRoleManager().getRole(e.getAttribute("function")),
                            e.getAttribute("responsible").equals("true"),
                            Double.parseDouble(e.getAttribute("load"))
                    );
                }
            }
        }

        // Runs after the model is built and only copies raw values into the project's UnusedTags.
        saveUnusedTags(doc);

        return project;
    }

    /**
     * Copies root attributes, and several elements the model does not interpret, into UnusedTags
     * as strings. Each field is assigned only when a value is found, so a field with no match in
     * the file keeps the value UnusedTags already holds.
     */
    private void saveUnusedTags(Document doc) {
        UnusedTags unusedTags = project.getUnusedTags();
        Node node;
        NodeList nl;

        final NamedNodeMap nm = doc.getDocumentElement().getAttributes();

        node = nm.getNamedItem("view-date");
        if (node != null)
            unusedTags.viewDate = node.getNodeValue();

        node = nm.getNamedItem("view-index");
        if (node != null)
            unusedTags.viewIndex = node.getNodeValue();

        node = nm.getNamedItem("gantt-divider-location");
        if (node != null)
            unusedTags.ganttDivider = node.getNodeValue();

        node = nm.getNamedItem("resource-divider-location");
        if (node != null)
            unusedTags.resourceDivider = node.getNodeValue();

        node = nm.getNamedItem("version");
        if (node != null)
            unusedTags.version = node.getNodeValue();

        node = nm.getNamedItem("locale");
        if (node != null)
            unusedTags.locale = node.getNodeValue();

        List<String> list = new ArrayList<>();
        // Each view element is kept as its full serialized XML; nodeToString returns null on a
        // transformer error, so an entry may be null.
        nl = doc.getElementsByTagName("view");
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                String str = nodeToString(nl.item(i));
                list.add(str);
            }
        }
        if (list.size() > 0)
            unusedTags.sectorViews = list;

        // Only non-empty day-type ids are collected, and the list replaces the stored one only if
        // at least one id was found.
        nl = doc.getElementsByTagName("day-type");
        List<String> dayTypeList = new ArrayList<>();
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) nl.item(i);
                String val = e.getAttribute("id");
                if (!val.equals(""))
                    dayTypeList.add(val);
            }
        }
        if (dayTypeList.size() > 0)
            unusedTags.dayTypeIds = dayTypeList;

        // default-week was already applied to the calendar in parseGAN; here only its id and name
        // are kept.
        nl = doc.getElementsByTagName("default-week");
        if (nl.getLength() > 0)
            if (nl.item(0).getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) nl.item(0);
                String val = e.getAttribute("id");
                if(!val.equals(""))
                    unusedTags.weekId = val;
                val = e.getAttribute("name");
                if(!val.equals(""))
                    unusedTags.weekName = val;
            }

        nl = doc.getElementsByTagName("tasks");
        if (nl.getLength() > 0)
            if (nl.item(0).getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) nl.item(0);
                String val = e.getAttribute("empty-milestones");
                if(!val.equals(""))
                    unusedTags.emptyMilestones = val;
            }

        nl = doc.getElementsByTagName("calendars");
        if (nl.getLength() > 0)
            if (nl.item(0).getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) nl.item(0);
                String val = e.getAttribute("base-id");
                if(!val.equals(""))
                    unusedTags.baseId = val;
            }

        // The first taskdisplaycolumns and taskproperties elements are each kept whole as XML
        // text.
        nl = doc.getElementsByTagName("taskdisplaycolumns");
        if (nl.getLength() > 0) {
            unusedTags.taskdisplaycolumns = nodeToString(nl.item(0));
        }

        nl = doc.getElementsByTagName("taskproperties");
        if (nl.getLength() > 0) {
            unusedTags.taskproperties = nodeToString(nl.item(0));
        }
    }

    /**
     * Returns the data of the element's first child when that child is text, CDATA or a comment,
     * otherwise an empty string; text after a leading child element is not read. For example,
     * <notes>Buy parts</notes> yields "Buy parts" and <notes/> yields "".
     */
    public static String getCharacterData(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    /**
     * Walks one level of the task tree and recurses. A task child becomes a new TreeItem under
     * parentItem and is descended into. depend and notes children describe the task that owns them
     * (parentItem). Other tags are ignored.
     */
    private void loadTasks(Element parent, TreeItem parentItem,
                           List<TempDependency> dependencyList
    ) throws ParseException {
        NodeList children = parent.getChildNodes();

        for (int tmpC = 0; tmpC < children.getLength(); tmpC++) {
            // Only element nodes that are direct children of parent are handled, so text and
            // whitespace nodes are skipped.
            if ((children.item(tmpC).getNodeType() == Node.ELEMENT_NODE)
                    && (children.item(tmpC).getParentNode().isSameNode(parent))
                    ) {
                Element childElem = (Element) children.item(tmpC);

                if (childElem.getTagName().equals("task")) {
                    TreeItem newTaskItem = handleTask(childElem, parentItem);
                    // Handle task's children
                    loadTasks(childElem, newTaskItem, dependencyList);
                } else if (childElem.getTagName().equals("depend")) {
                    // The enclosing task is the dependee and the id attribute names the depender,
                    // which is looked up later by createDependency.
                    dependencyList.add(new TempDependency(parentItem.getTask(),
                            Integer.parseInt(childElem.getAttribute("id")),
                            Integer.parseInt(childElem.getAttribute("type")),
                            Integer.parseInt(childElem.getAttribute("difference")),
                            childElem.getAttribute("hardness")));
                } else if (childElem.getTagName().equals("notes")) {
                    parentItem.getTask().setNotes(getCharacterData(childElem));
                }

            }
        }

    }

    /**
     * Reads one task element's attributes and creates the task under parentItem through the task
     * manager. id, duration and complete must be integers and start must match GAN_DATE_FORMAT;
     * otherwise an exception stops the whole load.
     */
    private TreeItem handleTask(Element element, TreeItem parentItem
    ) throws ParseException, NumberFormatException {
        String myWebLink = "";
        try {
            // A missing webLink decodes to an empty string.
            myWebLink = URLDecoder.decode(element.getAttribute("webLink"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported; keep the empty link otherwise
        }
        TaskManager taskManager = project.getTaskManager();

        int id = Integer.parseInt(element.getAttribute("id"));
        String name = element.getAttribute("name");
        String color = element.getAttribute("color");
        boolean meeting = element.getAttribute("meeting").equals("true");
        Calendar start = getGanDate(element.getAttribute("start"));
        int duration = Integer.parseInt(element.getAttribute("duration"));
        int complete = Integer.parseInt(element.getAttribute("complete"));
        String tempPriority = element.getAttribute("priority");
        int priority;
        // An empty priority defaults to 1.
        if (tempPriority.equals("")) {
            priority = 1;
        } else {
            priority = Integer.parseInt(tempPriority);
        }
        boolean expand = element.getAttribute("expand").equals("true");
        String shape = element.getAttribute("shape");
        // An empty shape is passed as null rather than as an empty string.
        if (shape.equals("")) shape = null;

        TreeItem ret = taskManager.createChildTask(parentItem, id, name, color, meeting, start,
                duration, complete, priority, myWebLink, expand, shape);

        String thirdDate = element.getAttribute("thirdDate");
        // A third-date constraint is set only when thirdDate is present, and then
        // thirdDate-constraint must be an integer.
        if (!thirdDate.equals("")) {
            ret.getTask().setThirdDateConstraint(
                    Integer.parseInt(element.getAttribute("thirdDate-constraint")),
                    getGanDate(thirdDate)
            );
        }
        String cost = element.getAttribute("cost-calculated");
        if (!cost.equals("")) {
            // Any value other than "false", such as "true" or "yes", turns calculated cost on; a
            // missing attribute leaves the task's default.
            ret.getTask().setCostCalculated(!cost.equals("false"));
        }
        cost = element.getAttribute("cost-manual-value");
        if (!cost.equals("")) {
            ret.getTask().setCostManualValue(Double.valueOf(cost));

        }

        return ret;
    }

    /**
     * Serializes a node and its subtree to XML text without the <?xml ...?> declaration, and
     * returns null if the transform fails.
     */
    private static String nodeToString(Node node) {
        StringWriter buf = new StringWriter();
        try {
            Transformer xform = TransformerFactory.newInstance().newTransformer();
            xform.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            xform.transform(new DOMSource(node), new StreamResult(buf));
        } catch (TransformerException e) {
            return null;
        }
        return buf.toString();
    }

    /**
     * Parses a yyyy-MM-dd string into a Calendar; text that does not match throws ParseException,
     * which aborts the load. setTime replaces the calendar's instant with the parsed day at
     * midnight in the default time zone.
     */
    @SuppressLint("SimpleDateFormat")
    public static Calendar getGanDate(String date) throws ParseException {
        Calendar cal = MyCalendarAbstract.getMidnightCalendar();
        SimpleDateFormat sdf = new SimpleDateFormat(GAN_DATE_FORMAT);
        cal.setTime(sdf.parse(date));
        return cal;
    }

    /**
     * Supplies the parsed DOM; parseGAN calls it once, at its start.
     */
    protected abstract Document getDocument() throws SAXException, IOException, ParserConfigurationException;

    /**
     * Holds one depend element until all tasks exist. As an inner class it reads the enclosing
     * project field, so createDependency must run while that project is still the current one.
     */
    private class TempDependency {
        protected Task dependee;
        protected int dependerID;
        protected int type;
        protected int difference;
        protected String lineStyle;

        public TempDependency(Task dependee, int dependerID, int type, int difference, String lineStyle) {
            this.dependee = dependee;
            this.dependerID = dependerID;
            this.type = type;
            this.difference = difference;
            this.lineStyle = lineStyle;
        }

        /**
         * Looks the depender up by id only now, when every task has been created, and passes the
         * hardness attribute as the line style.
         */
        private void createDependency() throws DependenceException {
            project.getTaskManager().getDependenceManager().createDependence(true,
                    project.getTaskManager().getTask(dependerID),
                    dependee, type,
                    lineStyle,
                    difference
            );
        }
    }
}
