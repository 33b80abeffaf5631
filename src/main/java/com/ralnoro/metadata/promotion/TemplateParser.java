/*
 * Builds, for each promotion item, a nested map of the objects reachable from it in an XML
 * extract, following the association roles spelled out by a template document that a SAX parser
 * feeds to this handler. The constructor first indexes the extract text by plain string search:
 * object tags are indexed by Id before the first "<MdAssoc", and association elements by their
 * predecessor and successor IDs after it. Inside the Template element, even nesting levels are
 * object elements and odd levels are association elements. Each item keeps a stack of parent
 * groups and a stack of pending association properties, and matched objects are stored as lists
 * under the association name in their parent map. Callers construct the parser, run the template
 * through it, read getObjectMap, then call dispose.
 */
package com.ralnoro.metadata.promotion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * TemplateParser class is used to walk an extract file and read objects given
 * the association roles defined by the template.
 */

class TemplateParser
    extends DefaultHandler
{

    /**
     * Full extract text; the object offsets index into this string, and the association offsets
     * index into its association section.
     */
    String _extractXML = null;

    /**
     * ConnectionPointInterface entries consulted when an associated ID has no indexed tag in the
     * extract.
     */
    List _connectionsList = null;

    /**
     * Maps an object ID to the offset of the '<' that opens its tag in _extractXML; filled by
     * loadObjectsInExtractFile.
     */
    Map _objectIDMap = null;

    /**
     * Maps an ID to the offsets, within the association section, of the association elements whose
     * second quoted value is that ID.
     */
    Map _predIDMap = null;

    /**
     * Maps an ID to the offsets, within the association section, of the association elements whose
     * third quoted value is that ID.
     */
    Map _succIDMap = null;

    /**
     * The association section runs from the first "<MdAssoc" up to the last "</TransportXml>"; the
     * object scan uses everything before it.
     */
    int _assocSearchBegin;

    int _assocSearchEnd;

    static final String TEMPLATE = "Template";

    /**
     * One Stack per promotion item, at the item's index; each pushed entry is the list of
     * StackAssocProperty objects for one open association element.
     */
    List _assocStackList = null;

    /**
     * One list per promotion item; each entry holds the parent objects for one open object
     * element, in nesting order: a one-map list at the top level, and a list of map lists below
     * it.
     */
    List _objectStackList = null;

    /**
     * Depth below the Template element: even values are object elements and odd values are
     * association elements. Inside endElement it is one more than the closing element's opening
     * level.
     */
    int _level = 0;

    List _promotionItemsList = null;

    int _numObjects = 0;

    int _numParents = 0;

    /**
     * Maps a promotion item ID to its root object map, in insertion order; this is the parser's
     * result.
     */
    Map _mappedObjects;

    /**
     * True only between the start and end of the Template element; elements outside it are
     * ignored.
     */
    boolean _process = false;

    /**
     * Indexes the extract before any SAX event arrives. loadObjectsInExtractFile needs
     * _assocSearchBegin and _objectIDMap, and loadAssociationsInExtractFile needs both ID maps, so
     * the order of these statements matters.
     */
    public TemplateParser(List promotionItems, String extractXML, List connections) {

        super();

        _extractXML = extractXML;

        _connectionsList = connections;

        // Initialize ...

        _mappedObjects =
            new LinkedHashMap(_numObjects);

        _promotionItemsList =
            promotionItems;

        _numObjects =
            _promotionItemsList == null ? 0 : _promotionItemsList.size();

        _assocStackList =
            new ArrayList(_numObjects);

        _objectStackList =
            new ArrayList(_numObjects);

        List objects;
        Stack stack;

        // Creates one association stack and one object stack per item, so index i in both lists
        // always belongs to item i.
        for (int i = 0; i < _numObjects; i++) {
            stack = new Stack();
            _assocStackList.add(stack);
            objects = new ArrayList();
            _objectStackList.add(objects);
        }

        // If there is no "<MdAssoc", the association range starts at its end and is empty.
        _assocSearchBegin =
            _extractXML.indexOf("<MdAssoc", 0);

        _assocSearchEnd =
            _extractXML.lastIndexOf("</TransportXml>", _extractXML.length());

        if (_assocSearchBegin == -1) {
            _assocSearchBegin = _assocSearchEnd;
        }

        _objectIDMap =
            new HashMap();

        // With an empty association range, the object scan covers everything before the last
        // "</TransportXml>".
        loadObjectsInExtractFile();

        _predIDMap =
            new HashMap();

        _succIDMap =
            new HashMap();

        loadAssociationsInExtractFile();
    }

    /**
     * Releases the extract text and the working indexes. _mappedObjects is left in place, so
     * getObjectMap still returns the result afterwards. Call it only after parsing, because
     * startElement and endElement use the lists nulled here.
     */
    public void dispose() {

        _extractXML = null;

        if (_predIDMap != null) {
            _predIDMap.clear();
            _predIDMap = null;
        }

        if (_succIDMap != null) {
            _succIDMap.clear();
            _succIDMap = null;
        }

        if (_assocStackList != null) {
            _assocStackList.clear();
            _assocStackList = null;
        }

        if (_objectStackList != null) {
            _objectStackList.clear();
            _objectStackList = null;
        }
    }

    public Map getObjectMap() {
        return _mappedObjects;
    }

    /**
     * The Template element itself only switches processing on and does not raise _level, so its
     * first child is at level 0. Nested elements then alternate between processObject and
     * processAssociation. _level is raised after each element is handled, so closing tags see one
     * more than the opening level.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException {

        if (!_process && qName.equalsIgnoreCase(TEMPLATE)) {
            _process = true;
            return;
        } else if (_process) {
            if (_level < 0) {
                return;
            }

            if (!isEven(_level)) {
                processAssociation(qName);
            } else {
                processObject(qName, attributes);
            }

            _level++;
        }
    }

    /**
     * For each item, reads the parent groups on top of its object stack and pushes one
     * StackAssocProperty per group onto its association stack. At level 0 the top entry holds a
     * single object map, so each property gets that map; deeper entries hold lists of maps, so
     * each property gets a whole list.
     */
    private void processAssociation(String qName) {

        List objects;
        Object stackObj;
        Stack stack;
        List list;
        StackAssocProperty prop;

        for (int i = 0; i < _numObjects; i++) {
            objects = (List) _objectStackList.get(i);
            if (objects.size() > 0) {
                stackObj = objects.get(objects.size() - 1);
                if (stackObj instanceof List) {
                    list = (List) stackObj;
                    int count = list.size();
                    List assocsToAddToStack = new ArrayList(count);
                    for (int j = 0; j < count; j++) {
                        Object obj = list.get(j);
                        prop = null;
                        if (obj instanceof List) {
                            prop = new StackAssocProperty(qName, (List) obj, _level);
                        } else if (obj instanceof Map) {
                            prop = new StackAssocProperty(qName, (Map) obj, _level);
                        }
                        if (prop != null) {
                            assocsToAddToStack.add(prop);
                        }
                    }
                    stack = (Stack) _assocStackList.get(i);
                    stack.push(assocsToAddToStack);
                }
            }
        }
    }

    /**
     * The template element's attribute names, not their values, choose which attributes are copied
     * from the extract onto each found object.
     */
    private void processObject(String qName, Attributes attributes) {

        String[] attributesToFind = null;

        // At the top level, every item that has a type interface gets a root map whose type, ID
        // and name come from the item. The template element's own name is not compared with the
        // item type.
        if (_level == 0) {

            PromotionItemInterface item;
            Map objectMap;
            List itemsToAddToStack;

            attributesToFind = getAttributeNames(attributes);

            for (int i = 0; i < _numObjects; i++) {
                item =
                    (PromotionItemInterface) _promotionItemsList.get(i);

                if (item != null && item.getTypeInterface() != null) {
                    objectMap =
                        createObject(item.getTypeInterface().getMetadataType(), item.getID(), item.getName());

                    if (attributesToFind != null) {
                        getAttributesForObject(objectMap, attributesToFind);
                    }

                    // A second level-0 template element rebuilds the map and replaces this entry.
                    // addObjectToStack then overwrites index 0, because the level-0 entry is never
                    // popped.
                    _mappedObjects.put(item.getID(), objectMap);

                    itemsToAddToStack =
                        new ArrayList(1);

                    itemsToAddToStack.add(objectMap);
                    addObjectToStack(itemsToAddToStack, i);
                }
            }
        } else {

            // Below the top level, each object element fills the association properties pushed by
            // its enclosing association element, using the element name as the required object
            // type.
            Stack stack;
            List assocs;
            Map map;
            String id;
            List objects;
            List list;
            List items;
            StackAssocProperty prop;

            attributesToFind = getAttributeNames(attributes);

            for (int i = 0; i < _numObjects; i++) {

                stack =
                    (Stack) _assocStackList.get(i);

                if (stack.size() > 0) {

                    assocs =
                        (List) stack.get(stack.size() - 1);

                    int assocSize = assocs.size();

                    List itemsToAddToStack = new ArrayList(assocSize);

                    for (int assocIndex = 0; assocIndex < assocSize; assocIndex++) {

                        prop =
                            (StackAssocProperty) assocs.get(assocIndex);

                        if (prop != null) {

                            // Records that the template named an object type inside this
                            // association, so endElement will not fetch it again without a filter.
                            prop.setEmpty(false);

                            map =
                                prop.getParentMap();

                            if (map != null) {

                                id =
                                    (String) map.get("Id");

                                objects =
                                    getAssociationsInExtractFile(prop.getAssocName(), id, attributesToFind, qName);

                                String assocName =
                                    prop.getAssocName();

                                // Appending keeps the matches from earlier sibling object
                                // elements, so two child elements with different types both add
                                // their objects under one association key.
                                if (map.containsKey(assocName)) {
                                    list =
                                        (List) map.get(assocName);
                                    list.addAll(objects);
                                } else {
                                    map.put(prop.getAssocName(), objects);
                                }

                                // The list of found children becomes one parent group for deeper
                                // association elements.
                                itemsToAddToStack.add(objects);
                            } else {

                                // Deeper properties hold a list of parent maps. Each parent gets
                                // its own lookup by Id, and each result list is pushed as a
                                // separate parent group.
                                list =
                                    prop.getParentObjectList();

                                int parentsSize = list.size();

                                for (int j = 0; j < parentsSize; j++) {
                                    map = (Map) list.get(j);
                                    String assocName = prop.getAssocName();
                                    if (map.containsKey(assocName)) {
                                        id =
                                            (String) map.get("Id");
                                        objects =
                                            getAssociationsInExtractFile(assocName, id, attributesToFind, qName);
                                        items =
                                            (List) map.get(assocName);
                                        items.addAll(objects);
                                    } else {
                                        id =
                                            (String) map.get("Id");
                                        objects =
                                            getAssociationsInExtractFile(assocName, id, attributesToFind, qName);
                                        map.put(assocName, objects);
                                    }

                                    itemsToAddToStack.add(objects);
                                }
                            }
                        }
                    }
                    // Pushed even when nothing matched, so the object stack stays aligned with the
                    // open elements and the pop in endElement removes the right entry.
                    addObjectToStack(itemsToAddToStack, i);
                }
            }
        }
    }

    /**
     * Because _level was raised at start, a closing object element sees an odd _level and a
     * closing association element sees an even one. The Template end tag is recognised only when
     * _level is back to 0.
     */
    @Override
    public void endElement(String uri, String localName, String qName)
        throws SAXException {

        Stack stack;
        List list;
        StackAssocProperty prop;
        Map map;
        String id;
        List objects;
        List parents;

        if (_level == 0) {
            if (_process && qName.equalsIgnoreCase(TEMPLATE)) {
                _process = false;
                return;
            }
        } else {

            // Closing an association element: properties still marked empty had no object element
            // inside them in the template. For those, every object associated under that role is
            // fetched, with no type filter and no attributes.
            if (isEven(_level)) {
                for (int i = 0; i < _numObjects; i++) {
                    stack =
                        (Stack) _assocStackList.get(i);

                    if (stack.size() > 0) {

                        list =
                            (List) stack.pop();

                        for (int index = 0; index < list.size(); index++) {

                            prop =
                                (StackAssocProperty) list.get(index);

                            if (prop.isEmpty()) {

                                map =
                                    prop.getParentMap();

                                if (map != null) {

                                    id =
                                        (String) map.get("Id");

                                    objects =
                                        getAssociationsInExtractFile(prop.getAssocName(), id, null, null);

                                    // Uses put, so any list already stored under this association
                                    // name in the parent is replaced.
                                    map.put(prop.getAssocName(), objects);
                                } else {

                                    parents =
                                        prop.getParentObjectList();

                                    for (int j = 0; j < parents.size(); j++) {
                                        map =
                                            (Map) parents.get(j);

                                        id =
                                            (String) map.get("Id");

                                        objects =
                                            getAssociationsInExtractFile(prop.getAssocName(), id, null, null);

                                        map.put(prop.getAssocName(), objects);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Closing an object element drops the top entry once _level exceeds the stack
                // size. For example, the root pushed at level 0 leaves size 1, and a child at
                // level 2 makes size 2. The child closes with _level 3 and is popped; the root
                // closes with _level 1, which is not above 1, so it stays.
                List objectsStack;
                int size;
                for (int i = 0; i < _numObjects; i++) {
                    objectsStack =
                        (List) _objectStackList.get(i);

                    size =
                        objectsStack.size();

                    if (size > 0 && _level > size) {
                        objectsStack.remove(size - 1);
                    }
                }
            }

            _level--;
        }
    }

    /**
     * Returns null, not an empty array, when the element has no attributes; callers test for null.
     */
    private String[] getAttributeNames(Attributes attributes) {

        String[] attributesToFind = null;

        int attrLength =
            attributes.getLength();

        if (attrLength > 0) {

            attributesToFind =
                new String[attrLength];

            for (int i = 0; i < attrLength; i++) {
                attributesToFind[i] =
                    attributes.getQName(i);
            }
        }
        return attributesToFind;
    }

    /**
     * Copies the requested attributes from the object's tag in the extract into objectMap, storing
     * an empty string for any attribute the tag lacks. An ID with no indexed tag leaves the map
     * unchanged.
     */
    private void getAttributesForObject(Map objectMap, String[] attributesToFind) {

        String id =
            (String) objectMap.get("Id");

        Integer index =
            (Integer) _objectIDMap.get(id);

        if (index == null) {
            return;
        }

        int lineBegin =
            index.intValue();

        int lineEnd =
            _extractXML.indexOf('>', lineBegin);

        String line =
            _extractXML.substring(lineBegin, lineEnd);

        // The tag text runs from '<' to the first '>', so characters 1 up to the first space give
        // the element name; for example, "<Col Id=..." yields "Col".
        int typeEnd =
            line.indexOf(' ', 0);

        String type =
            line.substring(1, typeEnd);

        String objectType =
            (String) objectMap.get("Type");

        // createObject stores the type under "MetadataObjectType", so this check applies only when
        // the map already holds a "Type" entry.
        if (objectType != null && !type.equalsIgnoreCase(objectType)) {
            return;
        }

        if (attributesToFind != null && attributesToFind.length > 0) {

            String attrName;

            int attrStart;

            int offset;

            int attrEnd;

            String attrValue;

            for (int i = 0; i < attributesToFind.length; i++) {

                attrName =
                    attributesToFind[i];

                attrStart =
                    line.indexOf(" " + attrName + "=\"", 0);

                if (attrStart > -1 && attrStart < line.length()) {

                    // Skips the leading space, the '=' and the opening quote. The pattern '
                    // Desc="' is 7 characters long, so the value of Desc starts at attrStart + 7.
                    offset =
                        attrName.length() + 3;

                    attrEnd =
                        line.indexOf('\"', attrStart + offset);

                    attrValue =
                        line.substring(attrStart + offset, attrEnd);

                    objectMap.put(attrName, attrValue);
                } else {
                    objectMap.put(attrName, "");
                }
            }
        }
    }

    /**
     * Appends when the item's list is no longer than _level, otherwise replaces the entry at index
     * _level. Only even levels push, and endElement pops closed children, so the entry for level L
     * sits at index L/2. The replace case is reached by a repeated level-0 element.
     */
    protected void addObjectToStack(Object input, int num) {

        List list =
            (List) _objectStackList.get(num);

        if (list != null) {
            if (list.size() <= _level) {
                list.add(input);
            } else {
                list.set(_level, input);
            }
        }
    }

    private boolean isEven(int number) {

        return (number % 2) == 0;
    }

    /**
     * Collects the objects on the far end of each association in which associatedObjectID takes
     * part under the role associationType, compared case-insensitively. As predecessor, the role
     * and the opposite ID come from SuccRole and SuccId; as successor, they come from PredRole and
     * PredId. Opposite IDs that getObjectInExtractFile cannot resolve are dropped, and the result
     * is an empty list when nothing matches.
     */
    private List getAssociationsInExtractFile(String associationType, String associatedObjectID, String[] attributes, String objectType) {

        List objectsList =
            new ArrayList();

        // This is the same substring that loadAssociationsInExtractFile scanned, so the stored
        // offsets index into it.
        String searchString =
            _extractXML.substring(_assocSearchBegin, _assocSearchEnd);

        List predIndex =
            (List) _predIDMap.get(associatedObjectID);

        if (predIndex != null) {

            int size =
                predIndex.size();

            int index;

            int startIndex;

            int endIndex;

            String assoc;

            String oppositeID;

            Map map;

            for (int i = 0; i < size; i++) {

                index =
                    ((Integer) predIndex.get(i)).intValue();

                assoc = null;

                // The +10 skips 'SuccRole="'; searching forward from the stored offset finds the
                // first such attribute at or after it.
                startIndex =
                    searchString.indexOf("SuccRole=\"", index) + 10;

                endIndex =
                    searchString.indexOf('\"', startIndex);

                assoc =
                    searchString.substring(startIndex, endIndex);

                if (assoc != null && assoc.equalsIgnoreCase(associationType)) {

                    oppositeID = null;

                    // The +8 skips 'SuccId="'.
                    startIndex =
                        searchString.indexOf("SuccId=\"", index) + 8;

                    endIndex =
                        searchString.indexOf('\"', startIndex);

                    oppositeID =
                        searchString.substring(startIndex, endIndex);

                    map =
                        getObjectInExtractFile(oppositeID, attributes, objectType);

                    if (map != null) {
                        objectsList.add(map);
                    }
                }
            }
        }

        List succIndex =
            (List) _succIDMap.get(associatedObjectID);

        if (succIndex != null) {
            int size =
                succIndex.size();

            int index;

            int startIndex;

            int endIndex;

            String assoc;

            String oppositeID;

            Map map;

            for (int i = 0; i < size; i++) {

                index =
                    ((Integer) succIndex.get(i)).intValue();

                assoc = null;

                // The +10 skips 'PredRole="'.
                startIndex =
                    searchString.indexOf("PredRole=\"", index) + 10;

                endIndex =
                    searchString.indexOf('\"', startIndex);

                assoc =
                    searchString.substring(startIndex, endIndex);

                if (assoc != null && assoc.equalsIgnoreCase(associationType)) {

                    oppositeID = null;

                    // The +8 skips 'PredId="'.
                    startIndex =
                        searchString.indexOf("PredId=\"", index) + 8;

                    endIndex =
                        searchString.indexOf('\"', startIndex);

                    oppositeID =
                        searchString.substring(startIndex, endIndex);

                    map =
                        getObjectInExtractFile(oppositeID, attributes, objectType);

                    if (map != null) {
                        objectsList.add(map);
                    }
                }
            }
        }
        return objectsList;
    }

    /**
     * Walks the association section by position, not by attribute name. The first '" ' ends the
     * first attribute value, the next quoted value is taken as the predecessor ID and the one
     * after it as the successor ID. For '<A a="1" b="P" c="S">' at offset 0, offset 0 is recorded
     * under P in _predIDMap and under S in _succIDMap. The scan resumes at the next '<' after the
     * successor value and stops when none is left.
     */
    private void loadAssociationsInExtractFile() {

        String searchString =
            _extractXML.substring(_assocSearchBegin, _assocSearchEnd);

        int index =
            -1;

        int lineStart =
            0;

        Integer start;

        int predStart;

        int predEnd;

        String predID;

        List value;

        int succStart;

        int succEnd;

        String succID;

        while ((index = searchString.indexOf("\" ", lineStart)) > -1) {

            // The offset is relative to the association section, not to _extractXML.
            start =
                new Integer(lineStart);

            predStart =
                searchString.indexOf('\"', index + 1) + 1;

            predEnd =
                searchString.indexOf('\"', predStart + 1);

            predID =
                searchString.substring(predStart, predEnd);

            value =
                (List) _predIDMap.get(predID);

            if (value == null) {

                value =
                    new ArrayList();

                value.add(start);

                _predIDMap.put(predID, value);

            } else {
                value.add(start);
                _predIDMap.put(predID, value);
            }

            succStart =
                searchString.indexOf('\"', predEnd + 1) + 1;

            succEnd =
                searchString.indexOf('\"', succStart + 1);

            succID =
                searchString.substring(succStart, succEnd);

            value =
                (List) _succIDMap.get(succID);

            if (value == null) {
                value =
                    new ArrayList();
                value.add(start);
                _succIDMap.put(succID, value);
            } else {

                value.add(start);
                _succIDMap.put(succID, value);
            }

            lineStart =
                searchString.indexOf('<', succEnd);

            if (lineStart == -1) {
                return;
            }
        }
    }

    /**
     * Scans the text before the association section for each 'Id="' and maps the ID to the nearest
     * '<' before it, which is the start of the tag carrying it. The scan then continues from that
     * tag's '>', and a repeated ID keeps the last offset found. In '<T Id="k1" Name="n">', k1 maps
     * to 0.
     */
    private void loadObjectsInExtractFile() {

        String idSearchString =
            _extractXML.substring(0, _assocSearchBegin);

        int index =
            -1;

        int fromIndex =
            0;

        int lineBegin;

        int idEnd;

        String id;

        while ((index = idSearchString.indexOf("Id=\"", fromIndex)) > -1) {

            lineBegin =
                idSearchString.lastIndexOf('<', index);

            idEnd =
                idSearchString.indexOf('\"', index + 4);

            id =
                idSearchString.substring(index + 4, idEnd);

            _objectIDMap.put(id, new Integer(lineBegin));
            fromIndex =
                idSearchString.indexOf('>', index + 4);
        }
    }

    /**
     * Builds the map for one associated ID: from its tag in the extract when the ID is indexed,
     * otherwise from a matching connection point. Returns null when no connection point matches,
     * or when a non-null objectType differs from the tag's element name.
     */
    private Map getObjectInExtractFile(String id, String[] attributes, String objectType) {

        Map map =
            null;

        Integer index =
            (Integer) _objectIDMap.get(id);

        if (index == null) {
            int size =
                _connectionsList.size();
            for (int i = 0; i < size; i++) {
                ConnectionPointInterface pt =
                    (ConnectionPointInterface) _connectionsList.get(i);
                // A connection point matches only when objectType is given, so the unfiltered
                // lookups from endElement never resolve IDs that lack a tag in the extract.
                if (id.equalsIgnoreCase(pt.getSourceID()) && objectType != null && objectType.equalsIgnoreCase(pt.getMetadataType())) {

                    map =
                        createObject(pt.getMetadataType(), id, pt.getName());

                    return map;
                }
            }
            return map;
        }

        int lineBegin =
            index.intValue();

        int lineEnd =
            _extractXML.indexOf('>', lineBegin);

        String line =
            _extractXML.substring(lineBegin, lineEnd);

        int typeEnd =
            line.indexOf(' ', 0);

        String type =
            line.substring(1, typeEnd);

        if (objectType != null && !type.equalsIgnoreCase(objectType)) {
            return null;
        }

        // The +7 skips ' Name="'.
        int nameStart =
            line.indexOf(" Name=\"", typeEnd) + 7;

        int nameEnd =
            line.indexOf('\"', nameStart);

        String name =
            line.substring(nameStart, nameEnd);

        map =
            createObject(type, id, name);

        // Same attribute copying as getAttributesForObject: an attribute missing from the tag
        // becomes an empty string.
        if (attributes != null && attributes.length > 0) {
            String attrName;

            int attrStart;

            int offset;

            int attrEnd;

            String attrValue;

            for (int i = 0; i < attributes.length; i++) {

                attrName =
                    attributes[i];

                attrStart =
                    line.indexOf(" " + attrName + "=\"", 0);

                if (attrStart > -1 && attrStart < line.length()) {

                    offset =
                        attrName.length() + 3;

                    attrEnd =
                        line.indexOf('\"', attrStart + offset);

                    attrValue =
                        line.substring(attrStart + offset, attrEnd);

                    map.put(attrName, attrValue);
                } else {
                    map.put(attrName, "");
                }
            }
        }

        return map;
    }

    /**
     * Every object map starts with these three keys; association names are added later as keys
     * holding lists of child maps.
     */
    private Map createObject(String type, String id, String name) {

        Map objectMap =
            new HashMap();

        objectMap.put("MetadataObjectType", type);

        objectMap.put("Id", id);

        objectMap.put("Name", name);

        return objectMap;
    }

    /**
     * Ties one open template association to one parent group: a single parent map at the top level
     * or a list of parent maps deeper down. Each constructor sets only one of the two.
     */
    private class StackAssocProperty {

        /**
         * Stays true until processObject sees an object element inside this association;
         * endElement fetches unfiltered associations only for properties still true.
         */
        private boolean _isEmpty = true;

        private int _level = 0;

        private Map _parentMap = null;

        private List _parentObjectList = null;

        private String _assocName = null;

        public StackAssocProperty(String name, Map parent, int level) {

            super();

            _assocName = name;

            _parentMap = parent;

            _level = level;
        }

        public StackAssocProperty(String name, List parent, int level) {

            super();

            _assocName = name;

            _parentObjectList = parent;

            _level = level;
        }

        public int getLevel() {

            return _level;
        }

        public String getAssocName() {

            return _assocName;
        }

        public Map getParentMap() {

            return _parentMap;
        }

        public List getParentObjectList() {

            return _parentObjectList;
        }

        public void setEmpty(boolean b) {

            _isEmpty = b;
        }

        public boolean isEmpty() {

            return _isEmpty;
        }
    }
}
