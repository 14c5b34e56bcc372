package com.wm.xmldata;

import com.wm.data.IData;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.SchemaDoctypeRegistry;
import com.wm.util.QName;
import com.wm.xmldata.util.SchemaResolver;

import java.util.HashMap;
import java.util.LinkedList;

public class XmlDataMap {
private XmlNamespaceMap defaultMap = null;
/**
 * One level of navigation. Levels below the current one are kept on stateStack, with the root
 * state at the bottom.
 */
static class MapState {
  //fields used during processing
  NSRecord     curRecord;      //points to current record
  IData        curData;        //points to processing rec value
  NSRecord     curContent;     //points to processing rec content
  XmlDataContentTag missingTag;   //the value tag that is not yet in data tree
  Integer      curIndex;       //fld index default and overriden
  XmlDataContentTag valueTag;     //the actual name of the field in the data
  XmlDataContentTag selector;     //the tag used to locate field data

  /**
   * With null, all fields stay null. The constructor then fills in the root values.
   */
  MapState (MapState init) {
    if (init == null) return;

    curRecord     = init.curRecord;
    curData       = init.curData;
    curContent    = init.curContent;
    missingTag    = init.missingTag;
    curIndex      = init.curIndex;
    valueTag      = init.valueTag;
    selector      = init.selector;
  }
}

MapState state;

private LinkedList<MapState> stateStack = new LinkedList<>();

/**
 * Both markers are compared by identity (==). emptyMarker means "no selector / nothing missing".
 * emptyDataMarker means "no data yet" at this level.
 */
private static final XmlDataElementTag emptyMarker = new XmlDataElementTag("$empty$");
/**
 * This one instance is shared by all maps. Every write path replaces it with a fresh group value
 * before writing, so it must never be written into.
 */
private static final IData emptyDataMarker =
        XmlData.createGroupValue();

private String _doctypeDomains[];
private Namespace _ns;
private SchemaResolver [] _schResS = null;

//**************************************************************************
// Constructors/Factory Functions/Initiazliers etc
//**************************************************************************
protected XmlDataMap (IData rootData, NSRecord rootRec, NSRecord contentRec,
                      NSField [] roots) {

  // A null root gets the empty-data marker, so reads return null and the first write creates the
  // group value.
  if (rootData == null) rootData = emptyDataMarker;

  state              = new MapState(null);
  state.curData      = rootData;
  state.curRecord    = rootRec;
  state.curContent   = contentRec;
  state.missingTag   = emptyMarker;
  state.curIndex     = -1;
  state.selector     = emptyMarker;
  state.valueTag     = emptyMarker;
  
  _doctypeDomains = new String[roots.length];
  _schResS = new SchemaResolver[roots.length];
  // roots must hold at least one field. Every root shares the first root's namespace, and its
  // doctype domain gets its own resolver in the same order.
  _ns = roots[0].getNamespace();
  int i=0;
  for (NSField f: roots)  {
    _doctypeDomains[i] = f.getDocTypeDomain();
    _schResS[i] = new SchemaResolver(_ns,_doctypeDomains[i]); i++;
  }
}

public static XmlDataMap create (IData rootData, NSRecord rootRec) {
  if (!rootRec.isXml())
    throw new XmlDataException.ImproperDocumentType(rootRec.getName());

  NSRecord contentRec = getContentRecord(rootRec);

  if (contentRec == null)
    throw new XmlDataException.ImproperDocumentType(rootRec.getName());

  return new XmlDataMap(rootData,rootRec,contentRec,new NSField[]{rootRec});
}

//***************************************************************************
// Public Functions
//***************************************************************************
public boolean drop         (XmlDataContentTag memberTag, int... index) {

  //validate tag name
  HashMap<String,Integer> order = state.curContent.getFieldOrderMap();
  Integer insert = order.get(memberTag.getFullName());
  if (insert == null)
    throw new XmlDataException.UnknownField(memberTag.getFullName());

  XmlDataCursor xdc = XmlData.getXmlDataCursor(state.curData);

  // The cursor is destroyed on both branches before returning.
  if (xdc.first(memberTag)) {
    xdc.deleteItem(index);
    xdc.destroy();
    return true;
  }
  else {
    xdc.destroy();
    return false;
  }
}

public boolean dropObject   (XmlDataContentTag memberTag) {

  //validate tag name
  HashMap<String,Integer> order = state.curContent.getFieldOrderMap();
  if (order.get(memberTag.getFullName()) == null)
    throw new XmlDataException.UnknownField(memberTag.getFullName());

  XmlDataCursor xdc = XmlData.getXmlDataCursor(state.curData);

  if (xdc.first(memberTag)) {
    xdc.deleteObject();
    xdc.destroy();
    return true;
  }
  else {
    xdc.destroy();
    return false;
  }
}

public Object  getItem      (XmlDataContentTag memberTag, int... index) {

  HashMap<String,Integer> order = state.curContent.getFieldOrderMap();
  Integer insert = order.get(memberTag.getFullName());
  if (insert == null)
    throw new XmlDataException.UnknownField(memberTag.getFullName());

  if (state.curData == emptyDataMarker) return null;

  XmlDataCursor xdc = XmlData.getXmlDataCursor(state.curData);

  if (xdc.first(memberTag)) {

    // With no explicit index, the tag's own index, if non-negative, selects the entry.
    if (index.length == 0 && memberTag.getIndex() >= 0)
      index = new int[] {memberTag.getIndex()};

    if (index.length > 0)
    {
      // An index below the schema max but past the present entries reads as null. Example: max 5,
      // 2 entries, index 3 gives null. Indexes at or above max still go to the cursor.
      int max = state.curContent.getField(insert).getMax();

      if (index[0] >= xdc.count() && index[0] < max)
        return null;
    }
    return xdc.getItem(index);
  }
  return null;
}

public Object  getItem      (XmlDataContentTag[] tags) {
  if (tags.length == 1)
    return getItem(tags[0]);

  // Only levels that already exist are visited. The same number of levels is popped afterwards, so
  // the caller's position is unchanged.
  int n = mapExisting(false,XmlDataPath.removeLeaf(tags));
  if (n == 0) return null;

  // A partial path mapping returns 0 here, so reading through a missing intermediate level yields
  // null.
  Object o = getItem(tags[tags.length - 1]);
  parent(n);
  return o;
}

public Object  getItem      (String path) {

  XmlNamespaceMap map = null;
  // A path starting with ":" is parsed without the default namespace map.
  if (defaultMap != null && !path.startsWith(":"))
    map = defaultMap;

  if (map == null)
    return getItem(XmlDataPath.createFromString(path));

  return getItem(XmlDataPath.createFromString(path,map));
}

public Object getContent (XmlDataContentTag memberTag, int... index) {

  HashMap<String,Integer> order = state.curContent.getFieldOrderMap();
  Integer insert = order.get(memberTag.getFullName());
  if (insert == null)
    throw new XmlDataException.UnknownField(memberTag.getFullName());

  if (state.curData == emptyDataMarker) return null;

  XmlDataCursor xdc = XmlData.getXmlDataCursor(state.curData);

  if (xdc.first(memberTag)) {

    if (index.length == 0 && memberTag.getIndex() >= 0)
      index = new int[] {memberTag.getIndex()};

    if (index.length > 0)
    {
      int max = state.curContent.getField(insert).getMax();

      if (index[0] >= xdc.count() && index[0] < max)
        return null;
    }
    return xdc.getContent(index);
  }
  return null;
}

public IData   getData () {
  // The shared empty marker is never handed out, so callers see null until data exists.
  if (state.curData == emptyDataMarker) return null;
  else return state.curData;
}

public XmlNamespaceMap getDefaultNamespaceMap () {
  return this.defaultMap;
}

public NSField getDefinedField(XmlDataContentTag tag) {
  NSRecord rec = state.curContent;
  HashMap<String,Integer> order = rec.getFieldOrderMap();
  Integer index = order.get(tag.getFullName());

  if (index == null) return null;
  else return rec.getField(index);
}

public NSField getField(XmlDataContentTag tag) {
  HashMap<String,Integer> order = state.curContent.getFieldOrderMap();
  Integer index = order.get(tag.getFullName());

  if (index == null)
    throw new XmlDataException.UnknownField(tag.getFullName());

  else return state.curContent.getField(index);
}

public XmlDataContentTag getParentValueTag() {
  return state.valueTag == emptyMarker ? null : state.valueTag;
}

public XmlDataContentTag getParentTag() {
  return state.selector == emptyMarker ? null : state.selector;
}

public Object  getObject   (XmlDataContentTag memberTag) {

  HashMap<String,Integer> order = state.curContent.getFieldOrderMap();
  if (order.get(memberTag.getFullName()) == null)
    throw new XmlDataException.UnknownField(memberTag.getFullName());

  if (state.curData == emptyDataMarker) return null;

  XmlDataCursor xdc = XmlData.getXmlDataCursor(state.curData);

  if (xdc.first(memberTag)) {
    return xdc.getObject();
  }
  return null;
}

/**
 * stateStack is used as a stack via push, so get(0) is the newest saved level and the last element
 * is the root. Example: after map(a) then map(b), the stack is [A, root] and the path is {a, b}.
 */
public XmlDataContentTag[] getPath () {
  int sz = stateStack.size();
  XmlDataContentTag[] path = new XmlDataContentTag[sz];

  if (sz == 0) return path;

  int i = 0;
  --sz;

  //the bottom of the stack is the root state and has no selector
  while (--sz >= 0)
    path[i++] = stateStack.get(sz).selector;

  path[i]= state.selector;

  return path;
}

public String  getPathAsString () {
  return XmlDataPath.getAsString(getPath(),getDefaultNamespaceMap());
}

public String  getPathAsStringWithMap () {
  return XmlDataPath.getAsStringWithMap(getPath(),getDefaultNamespaceMap());
}

public Object  getValue    (XmlDataContentTag memberTag, int... index) {

  HashMap<String,Integer> order = state.curContent.getFieldOrderMap();
  Integer insert = order.get(memberTag.getFullName());
  if (insert == null)
    throw new XmlDataException.UnknownField(memberTag.getFullName());

  if (state.curData == emptyDataMarker) return null;

  XmlDataCursor xdc = XmlData.getXmlDataCursor(state.curData);

  if (xdc.first(memberTag)) {

    if (index.length == 0 && memberTag.getIndex() >= 0)
      index = new int[] {memberTag.getIndex()};

    if (index.length > 0)
    {
      int max = state.curContent.getField(insert).getMax();

      if (index[0] >= xdc.count() && index[0] < max)
        return null;
    }
    return xdc.getValue(index);
  }
  return null;
}

public Object  getValue    (XmlDataContentTag[] tags) {
  if (tags.length == 1)
    return getValue(tags[0]);

  int n = mapExisting(false,XmlDataPath.removeLeaf(tags));
  if (n == 0) return null;

  Object o = getValue(tags[tags.length - 1]);
  parent(n);
  return o;
}

public Object  getValue    (String path) {

  XmlNamespaceMap map = null;
  if (defaultMap != null && !path.startsWith(":"))
    map = defaultMap;

  if (map == null)
    return getValue(XmlDataPath.createFromString(path));

  return getValue(XmlDataPath.createFromString(path,map));
}

public XmlDataContentTag  getValueTag (XmlDataContentTag memberTag, int... index) {

  HashMap<String,Integer> order = state.curContent.getFieldOrderMap();
  Integer insert = order.get(memberTag.getFullName());
  if (insert == null)
    throw new XmlDataException.UnknownField(memberTag.getFullName());

  if (state.curData == emptyDataMarker) return null;

  XmlDataCursor xdc = XmlData.getXmlDataCursor(state.curData);

  if (xdc.first(memberTag)) {
    return xdc.getValueTag(index);
  }
  return null;
}

/**
 * The cursor is returned without being destroyed. It is positioned on the tag when the tag is
 * present. With no data yet at this level, null is returned instead.
 */
public XmlDataCursor getXmlDataCursorAt (XmlDataContentTag memberTag) {

  //validate tag name
  HashMap<String,Integer> order = state.curContent.getFieldOrderMap();
  Integer insert = order.get(memberTag.getFullName());
  if (insert == null)
    throw new XmlDataException.UnknownField(memberTag.getFullName());

  if (state.curData == emptyDataMarker) return null;

  XmlDataCursor xdc = XmlData.getXmlDataCursor(state.curData);

  xdc.first(memberTag);

  return xdc;
}

public void    insertItemAfter (XmlDataContentTag memberTag, Object item, int index) {
  String target = memberTag.getFullName();  //used to search for insertion point

  //validate tag name
  HashMap<String,Integer> order = state.curContent.getFieldOrderMap();
  Integer insert = order.get(target);
  if (insert == null)
    throw new XmlDataException.UnknownField(memberTag.getFullName());

  //create data set if it's not YET present
  if (state.curData == emptyDataMarker)
    state.curData = XmlData.createGroupValue();

  //determine the insertion point -- 'insert' provides the position
  XmlDataCursor xdc = XmlData.getXmlDataCursor(state.curData);

  if (xdc.first(memberTag)) {
    int max = state.curContent.getField(insert).getMax();
    // The field's max bounds the entry count after the insert. Example: max 3 with 3 present
    // throws.
    if (xdc.count() + 1 > max)
      throw new XmlDataException.IndexOutOfRange(max);

    xdc.insertItemAfter(item,index);
  }

  //can insert values without an index == 0
  else if (index > 0)
    throw new XmlDataException.IndexOutOfRange(index);

  else addToModel(memberTag,item);
}

public void    insertItemBefore (XmlDataContentTag memberTag, Object item, int index) {

  String target = memberTag.getFullName();  //used to search for insertion point

  //validate tag name
  HashMap<String,Integer> order = state.curContent.getFieldOrderMap();
  Integer insert = order.get(target);
  if (insert == null)
    throw new XmlDataException.UnknownField(memberTag.getFullName());

  //create data set if it's not YET present
  if (state.curData == emptyDataMarker)
    state.curData = XmlData.createGroupValue();

  //determine the insertion point -- 'insert' provides the position
  XmlDataCursor xdc = XmlData.getXmlDataCursor(state.curData);

  if (xdc.first(memberTag)) {
    int max = state.curContent.getField(insert).getMax();
    if (xdc.count() + 1> max)
      throw new XmlDataException.IndexOutOfRange(max);

    xdc.insertItemBefore(item,index);
  }

  //can insert values without an index == 0
  else if (index > 0)
    throw new XmlDataException.IndexOutOfRange(index);

  else addToModel(memberTag,item);
}

public void    insertValueAndTagAfter  (XmlDataContentTag memberTag,
                                        XmlDataElementTag valueTag,
                                        Object value, int index) {
  if (memberTag.isAny())
    value = XmlData.createAnyItem(valueTag,value);

  else if (memberTag.isSubstitution())
    value = XmlData.createSubstitutionItem(valueTag,value);

  insertItemAfter(memberTag,value,index);
}

public void    insertValueAndTagBefore (XmlDataContentTag memberTag,
                                        XmlDataElementTag valueTag,
                                        Object value, int index) {
  if (memberTag.isAny())
    value = XmlData.createAnyItem(valueTag,value);

  else if (memberTag.isSubstitution())
    value = XmlData.createSubstitutionItem(valueTag,value);

  insertItemBefore(memberTag,value,index);
}

/**
 * Unknown fields throw. Only record fields can be mapped into.
 */
public boolean isChildMapable (XmlDataContentTag memberTag) {
  NSField found;

  found = state.curContent.find(memberTag.getFullName(),null,
                                       true,true,true);

  //if the schema field does NOT exist then yield an exception
  if (found == null)
    throw new XmlDataException.UnknownField(memberTag.getFullName());

  if (!(found instanceof NSRecord))
    return false;

  else return true;
}

public boolean map         (XmlDataContentTag memberTag, int... index) {
  return mapInternal(true,memberTag,null,index);
}

public boolean map         (XmlDataContentTag memberTag,
                            XmlDataContentTag qualifierTag, int... index) {
  return mapInternal(true,memberTag,qualifierTag,index);
}

/**
 * This always creates missing levels, so it returns the full length.
 */
public int     map         (XmlDataContentTag[] tags) {
  for (XmlDataContentTag t: tags)
    map(t);

  return tags.length;
}

public int     map         (String path) {

  XmlNamespaceMap map = null;
  if (defaultMap != null && !path.startsWith(":"))
    map = defaultMap;

  if (map == null)
    return map(XmlDataPath.createFromString(path));

  return map(XmlDataPath.createFromString(path,map));
}

public boolean mapExisting (XmlDataContentTag memberTag, int... index) {
  return mapInternal(false,memberTag,null,index);
}

public boolean mapExisting (XmlDataContentTag memberTag,
                            XmlDataContentTag qualifierTag, int... index) {
  return mapInternal(false,memberTag,qualifierTag,index);
}

public int     mapExisting (boolean allowPartial, XmlDataContentTag[] tags) {
  int count = 0;
  for (XmlDataContentTag t: tags) {
    if (!mapExisting(t)) break;
    count++;
  }

  // With partial mapping refused, the levels already entered are popped again, so a failure leaves
  // the position where it started.
  if (count < tags.length) {
    if (allowPartial) return count;

    //the full set was not mapped -- partial unallowed
    // unwind the mapping of the partial set
    while (count-- > 0) parent();  //unwind mapping
    return 0;
  }
  return tags.length;
}

public int     mapExisting (boolean allowPartial, String path) {

  XmlNamespaceMap map = null;
  if (defaultMap != null && !path.startsWith(":"))
    map = defaultMap;

  if (map == null)
    return mapExisting(allowPartial, XmlDataPath.createFromString(path));

  return mapExisting(allowPartial, XmlDataPath.createFromString(path,map));
}

public boolean parent (int... num) {
  if (num.length > 0) {
    int i = num[0];

    while (i-- > 0) {
      // This stops at the first level that cannot be left. Levels already popped stay popped.
      if (!parent()) return false;
    }

    return true;
  }

  if (stateStack.size() == 0) return false;

  IData tempData = state.curData;
  int tempIndex = state.curIndex;
  XmlDataContentTag tempMissing = state.missingTag;

  state = stateStack.pop();

  // A child mapped while absent is attached to its parent only here, after the pop, so that
  // setValue acts on the parent's state. Data built under a created level stays detached until
  // parent() runs for it.
  if (tempMissing != emptyMarker && tempData != emptyDataMarker) {
    // A non-negative index stores the child at that array position, for example entry 2 of a
    // repeating record. A negative index stores it as a single value.
    if (tempIndex >= 0)
      setValue(tempMissing,tempData,tempIndex);
    else
      setValue(tempMissing,tempData);
  }
  return true;
}

public void    setItem     (XmlDataContentTag memberTag, Object value, int... index) {

  // Substitution and any tags carry their content inside an IData wrapper. Other value types are
  // refused before anything is written.
  if (memberTag instanceof XmlDataSubstitutionTag) {
    if (!(value instanceof IData))
      throw new XmlDataException.TagAndContentConflict();
  }
  else if (memberTag instanceof XmlDataAnyTag) {
    if (!(value instanceof IData))
      throw new XmlDataException.TagAndContentConflict();
  }

  //if the current population data exists -- try replacing the value
  //first. If this fails -- forces append of data to the set
  if ((state.curData != null) && (state.curData != emptyDataMarker)) {
    String target = memberTag.getFullName();  //used to search for insertion point

    //validate tag name
    HashMap<String,Integer> order = state.curContent.getFieldOrderMap();
    Integer insert = order.get(target);

    XmlDataCursor xdc = XmlData.getXmlDataCursor(state.curData);
    if (xdc.first(memberTag)) {
      //if the index is the next logical 'append' then do that
      int i = 0;

      // Index rules: i may equal count, meaning append, but not exceed it. i must also stay below
      // the field's max. Example: max 3 with 2 entries: i=2 appends, i=3 throws.
      if (index.length > 0) {
        i = index[0];
        if (i > xdc.count()) throw new XmlDataException.IndexOutOfRange(i);
      }

      //can not be allowed to set beyond end of a fixed array
      int max = state.curContent.getField(insert).getMax();
      if (i >= max)
        throw new XmlDataException.IndexOutOfRange(i);

      if (i == xdc.count())
        xdc.insertItemAfter(value,-1);
      else
        xdc.setItem(value,index);
      return;
    } //end of xdc.first() block happens if memberTag exists
  }

  //the automatically gets the model conversion needed to set a value.
  //so this is all we need to handle all cases
  addToModel(memberTag,value,index);
}

public void    setItem   (XmlDataContentTag[] tags, Object value) {
  if (tags.length == 1) {
    setItem(tags[0],value);
  }
  else {
    // Missing intermediate levels are created. The parent(n) afterwards is what attaches them to
    // their parents, so it must follow the write.
    int n = this.map(XmlDataPath.removeLeaf(tags));
    setItem(tags[tags.length - 1],value);
    parent(n);
  }
}

public void    setItem   (String path, Object value) {

  XmlNamespaceMap map = null;
  if (defaultMap != null && !path.startsWith(":"))
    map = defaultMap;

  if (map == null)
    setItem(XmlDataPath.createFromString(path),value);

  else setItem(XmlDataPath.createFromString(path,map),value);
}

public void    setDefaultNamespaceMap (XmlNamespaceMap map) {
  this.defaultMap = map;
}

public void    setDefaultNamespaceMap (String pairs) {
  this.defaultMap = XmlNamespaceMap.createFromPairs(pairs);
}

public void    setObject (XmlDataContentTag memberTag, Object obj) {

  String target = memberTag.getFullName();

  //validate tag name
  HashMap<String,Integer> order = state.curContent.getFieldOrderMap();
  Integer insert = order.get(target);
  if (insert == null)
    throw new XmlDataException.UnknownField(memberTag.getFullName());

  //create data set if it's not YET present
  if (state.curData == emptyDataMarker)
    state.curData = XmlData.createGroupValue();

  //determine the insertion point -- 'insert' provides the position
  XmlDataCursor xdc = XmlData.getXmlDataCursor(state.curData);

  // An empty set takes the object as its first entry, whatever the model.
  if (xdc.first() == false) {
    xdc.insertObjectAfter(memberTag,obj);
    return;
  }

  int ipos = insert;
  int curPos = -1;
  String curKey;

  byte model = state.curContent.modelType();
  // Behaviour depends on the content record's model type: 1 keeps entries in field order, 2 keeps
  // only one member, 3 replaces or appends. Any other value is refused.
  switch (model) {
    case 1:
      xdc.home();

      // Entries are walked in order. Their field positions must never decrease. The first entry at
      // or past the target is either replaced (same field) or gets the new object inserted before
      // it.
      while(xdc.next()) {
        curKey = xdc.getTag().getFullName();

        int prevPos = curPos;
        curPos = order.get(curKey);
        //the curPos value >must< always be >= prevPos
        //when the curPos < prevPos then the word
        //is out of sequence with schema definitions
        if (curPos < prevPos) throw new XmlDataException.ModelConflict("abc");
        if (curPos < ipos) continue;
        if (curPos == ipos)
          xdc.setObject(obj);
        else
          xdc.insertObjectBefore(memberTag,obj);
        break;
      }
      if (curPos < ipos) {
        xdc.last();
        xdc.insertObjectAfter(memberTag,obj);
      }
      break;

    case 2:
      //the set, possibly, contains the memberTag entry
      if (xdc.first(memberTag))
        xdc.setObject(obj);
      //remove any other members of assigned group and insert
      //entry as first group member
      else {
        while (xdc.deleteObject());
        xdc.insertObjectAfter(memberTag,obj);
      }
      break;

    case 3:
      //only one and only one item can be present (so far)
      if (xdc.first(memberTag))
        xdc.setObject(obj);
      else {
        xdc.last();
        xdc.insertObjectAfter(memberTag,obj);
      }
      break;

    default:
      throw new XmlDataException.ImproperDocumentType("xyz");
  }
}

public void    setValue    (XmlDataContentTag memberTag, Object value,
                            int... index) {

  //if the current population data exists -- try replacing the value
  //first. If this fails -- forces append of data to the set
  if ((state.curData != null) & (state.curData != emptyDataMarker)) {
    String target = memberTag.getFullName();  //used to search for insertion point

    //validate tag name
    HashMap<String,Integer> order = state.curContent.getFieldOrderMap();
    Integer insert = order.get(target);

    XmlDataCursor xdc = XmlData.getXmlDataCursor(state.curData);
    if (xdc.first(memberTag)) {
      if (index.length > 0) {
        //if the index is the next logical 'append' then do that
        int i = index[0];
        if (i > xdc.count()) throw new XmlDataException.IndexOutOfRange(i);

        //can not be allowed to set beyond end of a fixed array
        int max = state.curContent.getField(insert).getMax();
        if (i >= max)
          throw new XmlDataException.IndexOutOfRange(i);

        // An append at the end needs any/substitution wrapping, which formValue adds. A
        // replacement in place passes the raw value to the cursor.
        if (i == xdc.count()) {
          value = formValue(memberTag,value);
          xdc.insertItemAfter(value,-1);
        }
        else
          xdc.setValue(value,index);
        return;
      }
      //no index
      else
      {
        xdc.setValue(value,index);
        return;
      }
    } //end of xdc.first() block happens if memberTag exists
  }

  //if it's a indirect value (substitution,any)
  // then it has an addition vector implied by the qualifier tag

  if (memberTag instanceof XmlDataSubstitutionTag) {
    XmlDataSubstitutionTag st = (XmlDataSubstitutionTag) memberTag;
    XmlDataElementTag et = st.getContentName();
    if (et == null)
      throw new XmlDataException.IndirectItemError(memberTag.getFullName());
    value = XmlData.createSubstitutionItem(et,value);
  }

  else if (memberTag instanceof XmlDataAnyTag) {
    XmlDataAnyTag at = (XmlDataAnyTag) memberTag;
    XmlDataContentTag ct = at.getIndirectQualifier();

    if (ct == null)
      throw new XmlDataException.IndirectItemError(memberTag.getFullName());

    if (ct instanceof XmlDataSubstitutionTag) {
      XmlDataSubstitutionTag st = (XmlDataSubstitutionTag) ct;
      XmlDataElementTag et = st.getContentName();
      if (et == null)
        throw new XmlDataException.IndirectItemError(memberTag.getFullName());

      value = XmlData.createAnyItem(ct,
              XmlData.createSubstitutionItem(et,value));
    }

    //it's simple
    else if (ct instanceof XmlDataElementTag) {
      value = XmlData.createAnyItem((XmlDataElementTag)ct,value);
    }
  }

  //wasn't there -- determine the insertion point and add it there
  //addToModel handles everything else
  addToModel(memberTag,value,index);
}

public void    setValue    (XmlDataContentTag[] tags, Object value) {
  if (tags.length == 0) throw new IllegalArgumentException();
  if (tags.length == 1) {
    setValue(tags[0],value);
  }
  else {
    // Intermediate levels are created as needed. parent(n) then writes each new level back into
    // its parent, innermost first.
    int n = this.map(XmlDataPath.removeLeaf(tags));
    setValue(tags[tags.length - 1],value);
    parent(n);
  }
}

public void    setValue    (String path, Object value) {

  XmlNamespaceMap map = null;
  if (defaultMap != null && !path.startsWith(":"))
    map = defaultMap;

  if (map == null)
    setValue(XmlDataPath.createFromString(path),value);

    else setValue(XmlDataPath.createFromString(path,map),value);
}

public void    setValueAndTag (XmlDataContentTag memberTag, 
                               XmlDataContentTag valueTag, 
                               Object value, int... index) {

  // The value is wrapped first. Only any and substitution member tags are accepted here, and a
  // substitution member accepts only an element value tag.
  if (memberTag.isAny()) {
    if (valueTag instanceof XmlDataElementTag)
      value = XmlData.createAnyItem((XmlDataElementTag)valueTag,value);

    else if (valueTag instanceof XmlDataSubstitutionTag)
      if (value instanceof IData)
        value = XmlData.createAnyItem((XmlDataSubstitutionTag)valueTag,(IData)value);
      else throw new XmlDataException.ArgumentError();

    else throw new XmlDataException.TagAndContentConflict();
  }

  else if (memberTag.isSubstitution()) {
    if (valueTag instanceof XmlDataElementTag)
      value = XmlData.createSubstitutionItem((XmlDataElementTag)valueTag,value);
    else 
      throw new XmlDataException.TagAndContentConflict();
  }
  
  else
    throw new XmlDataException.TagConflict(memberTag.getFullName());

  if ((state.curData != null) & (state.curData != emptyDataMarker)) {
    String target = memberTag.getFullName();  //used to search for insertion point

    //validate tag name
    HashMap<String,Integer> order = state.curContent.getFieldOrderMap();
    Integer insert = order.get(target);

    XmlDataCursor xdc = XmlData.getXmlDataCursor(state.curData);
    if (xdc.first(memberTag)) {
      //if the index is the next logical 'append' then do that
      int i = 0;

      if (index.length > 0) {
        i = index[0];
        if (i > xdc.count()) throw new XmlDataException.IndexOutOfRange(i);
      }

      //can not be allowed to set beyond end of a fixed array
      int max = state.curContent.getField(insert).getMax();
      if (i >= max)
        throw new XmlDataException.IndexOutOfRange(i);

      if (i == xdc.count())
        xdc.insertItemAfter(value,-1);
      else
        xdc.setItem(value,index);
      return;
    } //end of xdc.first() block happens if memberTag exists
  }

  //wasn't there -- determine the insertion point and add it there
  //addToModel handles everything else
  addToModel(memberTag,value,index);
}

public void    setValueTag (XmlDataContentTag memberTag, XmlDataElementTag valueTag, int... index) {

  //validate tag name
  HashMap<String,Integer> order = state.curContent.getFieldOrderMap();
  Integer insert = order.get(memberTag.getFullName());
  if (insert == null)
    throw new XmlDataException.UnknownField(memberTag.getFullName());

  if (state.curData == emptyDataMarker)
    throw new XmlDataException.IndirectItemError(memberTag.getFullName());

  XmlDataCursor xdc = XmlData.getXmlDataCursor(state.curData);

  if (!xdc.first())
    throw new XmlDataException.IndirectItemError(memberTag.getFullName());

  // Reading the value positions the cursor on the indexed entry. The kind check and setValueTag
  // below both act on that position.
  xdc.getValue(index); //move the cursor

  if (!(xdc.isSubstitution() || xdc.isAny()))
    throw new XmlDataException.TagConflict(memberTag.getFullName());

  xdc.setValueTag(valueTag,index);
}

//**************************************************************************
// Private/Protected Functions
//**************************************************************************
//appends or replaces a tag entry under a schema defined field.
//index is used to effect an array element of a tag. Value is placed
//according to the model of the current content record.
private void addToModel (XmlDataContentTag cTag,
                             Object value, int... index) {

  String target = cTag.getFullName();  //used to find insertion point

  if (state.curContent.modelType() == NSRecord.MODEL_ANY) {
  }

  //validate tag name
  HashMap<String,Integer> order = state.curContent.getFieldOrderMap();
  Integer insert = order.get(target);
  if (insert == null)
    throw new XmlDataException.UnknownField(cTag.getFullName());

  //create data set if it's not YET present
  if (state.curData == emptyDataMarker)
    state.curData = XmlData.createGroupValue();

  //determine the insertion point -- 'insert' provides the position
  XmlDataCursor xdc = XmlData.getXmlDataCursor(state.curData);

  // When the set is empty, nothing exists to index into. Index 0 is allowed, and any larger index
  // throws.
  if (xdc.first() == false) {
    if (index.length == 0 && cTag.getIndex() >= 0)
      index = new int[] {cTag.getIndex()};

    if (index.length > 0 && index[0] > 0)
      throw new XmlDataException.IndexOutOfRange(index[0]);
    else if (index.length != 0 && index[0] == 0) {
      // With an explicit index 0, a field whose max is above 1 gets a one-element array, for
      // example {value}. Otherwise the scalar is stored.
      boolean useArray = false;
      // this assumes that the tag uses symbolic names. index 0 indices otherwise ignored
      if (state.curContent.getFieldByName(cTag.getFullName()).getMax() > 1) {
        useArray = true;
      }

      if (value instanceof IData) {
        if (useArray) {
          xdc.insertObjectAfter(cTag, new IData[] {(IData)value});
        } else {
          xdc.insertObjectAfter(cTag, value);
        }
      } else {
        if (useArray) {
          xdc.insertObjectAfter(cTag, new String[] {(String)value});
        } else {
          xdc.insertObjectAfter(cTag, value);
        }
      }
    } else {
      // need to store array or scalar based on the structure of the record
      int dim = state.curContent.getField(insert.intValue()).getDimensions();
      if (dim > 0) {
        if (value instanceof IData) {
          xdc.insertObjectAfter(cTag, new IData[] {(IData)value});
        } else {
          xdc.insertObjectAfter(cTag, new String[] {(String)value});
        }
      } else {
        xdc.insertObjectAfter(cTag,value);
      }
    }
    return;
  }

  int ipos = insert.intValue();
  String curKey;
  int curPos = -1;
  Object insertValue;

  byte model = state.curContent.modelType();
  switch (model) {
    case 1:
      boolean haveIt = false;
      xdc.home();
      // Entries must appear in field-order-map order. An unknown tag or a decreasing position
      // throws ModelConflict. The scan stops at the first entry at or past the target.
      while(xdc.next()) {
        curKey = xdc.getTag().getFullName();

        int prevPos = curPos;
        Integer curInsert = order.get(curKey);
        if (curInsert == null) throw new XmlDataException.ModelConflict(curKey);

        curPos = curInsert.intValue();
        //the curPos value >must< always be >= prevPos
        //when the curPos < prevPos then the word
        //is out of sequence with schema definitions
        if (curPos < prevPos) throw new XmlDataException.ModelConflict(curKey);
        if (curPos < ipos) continue;
        if (curPos == ipos) {
          xdc.setItem(value,index);
          haveIt = true;
        }
        else
        {
          // A field that is not present yet can only be inserted at index 0. A larger index would
          // leave gaps.
          if (index.length == 1 && index[0] > 0)
            throw new XmlDataException.IndexOutOfRange(index[0]);

          xdc.insertObjectBefore(cTag,value);
          haveIt = true;
        }
        break;
      }

      //the indicated tag is not present -- append it to the end of the set
      if (!haveIt) {
        if (index.length == 1 && index[0] > 0)
          throw new XmlDataException.IndexOutOfRange(index[0]);
        insertValue = value;
        if (index.length == 0 || index[0] != 0) {
          // need to store array or scalar based on the structure of the record
          int dim = state.curContent.getField(insert.intValue()).getDimensions();
          if (dim > 0) {
            if (value instanceof IData) {
              insertValue = new IData[] {(IData)value};
            } else {
              insertValue = new String[] {(String)value};
            }
          }
        } else {
          if (value instanceof IData) {
            insertValue = new IData[] {(IData)value};
          } else {
            insertValue = new String[] {(String)value};
          }
        }
        xdc.insertObjectAfter(cTag,insertValue);
      }

      break;

    case 2:
      //the set, possibly, contains the memberTag entry
      if (xdc.first(cTag))
        xdc.setItem(value, index);

      //remove any other members of assigned group and insert
      //entry as first group member
      else {
        while (xdc.deleteObject());
        if (index.length == 1 && index[0] > 0)
          throw new XmlDataException.IndexOutOfRange(index[0]);

        xdc.insertObjectAfter(cTag,value);
      }
      break;

    case 3:
      //only one and only one item can be present (so far)
      if (xdc.first(cTag))
        xdc.setItem(value, index);
      else {
        // The cursor is moved to the last entry so the new item is appended after it.
        xdc.last();
        xdc.insertObjectAfter(cTag,value);
      }
      break;

    default:
      throw new XmlDataException.ImproperDocumentType("xyz");
  }
}

/**
 * Records with modelType 4 or 5 have no content record. Callers turn the null into
 * ImproperDocumentType.
 */
private static NSRecord getContentRecord (NSRecord rec) {
  byte model = rec.modelType();
  if (model == 5 || model == 4)
    return null;
  return rec;
}

private boolean mapInternal (boolean create,
        XmlDataContentTag contentTag,
        XmlDataContentTag qualifierTag,
        int... index) {
  NSField found;

  found = state.curContent.getFieldByName(contentTag.getFullName());

  //if the schema field does NOT exist then yield an exception
  if (found == null)
    throw new XmlDataException.UnknownField(contentTag.getFullName());

  //if it's not an Xml record, what is the point...
  //a record also includes the subst and any specifiers
  if (!(found instanceof NSRecord))
    throw new XmlDataException.ImproperDocumentType(found.getName());

  // The current state is pushed before anything about the child is known. The early return below
  // for a missing child pops it again, so a failed mapExisting leaves the stack depth unchanged.
  stateStack.push(state);  //save current off to stack
  try {
  // This is a shallow copy, so the child starts with the parent's record, content and data until
  // they are replaced further down.
  state = new MapState(state);

  state.selector = contentTag;     //this is the selector (last used)
  state.valueTag = contentTag;     //this is the value name
  IData child = null;

  state.curIndex = contentTag.getIndex();

  boolean haveSubs = state.selector.isSubstitution();
  boolean haveAny = state.selector.isAny();
  
  if (index.length > 0) {
    state.curIndex = index[0];

    //make a copy to keep specialized qualifier
    state.selector = (XmlDataContentTag) contentTag.clone();
    state.selector.index = index[0];
  }

  if (qualifierTag != null) {
    state.valueTag = qualifierTag;

    // For any and substitution tags, the qualifier is built into a new selector so the cursor
    // finds the entry holding that specific content.
    if (haveAny) {
      XmlDataAnyTag old = (XmlDataAnyTag) state.selector;
      state.selector = new XmlDataAnyTag(old.getParticleId(),
              old.getIndex(),(XmlDataElementTag)qualifierTag);
    }

    if (haveSubs) {
      XmlDataSubstitutionTag old = (XmlDataSubstitutionTag) state.selector;
      state.selector = new XmlDataSubstitutionTag(
              new XmlDataElementTag(old.getBaseTag().getNcName(),
              old.getXmlNs(), old.getParticleId(),
              old.getIndex()),(XmlDataElementTag)qualifierTag);
    }
  }

  // From here on, the effective index is passed as the cursor index, whether it came from the
  // argument or from the tag.
  index = new int[] {state.curIndex};

  //if the source is a fixed array and the index is < 0
  //then the field trying to be mapped does not exist.
  if (found.getMax() > 1 && state.curIndex.intValue() < 0)
    throw new XmlDataException.IndexRequired(contentTag.getFullName());

  boolean missing = false;

  if (state.curData != emptyDataMarker) {

    XmlDataCursor xdc = XmlData.getXmlDataCursor(state.curData);

    //when the tag exists the index may be the next append position
    //but never beyond it
    if (xdc.first(state.selector)) {
      // An index equal to the current count is the next append slot, for example index 2 when 2
      // entries exist. The entry is marked missing and is created on parent(). A larger index
      // skips a slot and is rejected.
      if (state.curIndex.intValue() == xdc.count()) {
        state.missingTag = state.selector;
      }
      else if (state.curIndex.intValue() > xdc.count()) {
        throw new XmlDataException.IndexOutOfRange(state.curIndex);
      }
      else {
        Object o = xdc.getValue(state.curIndex);
        if (!(o instanceof IData))
          throw new XmlDataException.FormatError();

        child = (IData) o;
        state.missingTag = emptyMarker;
      }
    }
    else {
      state.missingTag = state.selector;
      missing = true;
    }

    //the value tag name could be different from the selector tag
    //used to find it.

    if (!xdc.isHome() && state.missingTag == emptyMarker) {
      if (haveAny || haveSubs) {
        XmlDataContentTag tn = xdc.getValueTag(index);

        found = getFieldRecord(tn);
        if (found == null)
          throw new XmlDataException.UnknownField(tn.getFullName());
        if (!(found instanceof NSRecord))
          throw new XmlDataException.ImproperDocumentType(found.getName());
        // When role() is 11, the record's first field is used in place of the record itself.
        if (found.role() == NSField.ROLE_SUBS)
          found = ((NSRecord)found).getField(0);
        state.valueTag = tn;
      }
    }
    else if (haveAny || haveSubs) {
      // If no entry exists, the content record comes from the qualifier. Without a qualifier, it
      // comes from the tag's own indirect qualifier or content name, and one of these is required.
      XmlDataContentTag tc = qualifierTag;

      if (qualifierTag == null) {
        if (haveAny)
          tc = ((XmlDataAnyTag) contentTag).getIndirectQualifier();

        if (haveSubs)
          tc = ((XmlDataSubstitutionTag) contentTag).getContentName();

        if (tc == null)
          throw new XmlDataException.IndirectItemError(contentTag.getPathName());
      }

      found = getFieldRecord(tc);

      if (found.role() == NSField.ROLE_SUBS)
        found = ((NSRecord)found).getField(0);

      state.valueTag = tc;
    }
  }
  else {
    missing = true;
    state.missingTag = state.selector;

    if (haveAny || haveSubs) {
      XmlDataContentTag tc = qualifierTag;

      if (qualifierTag == null) {
        if (haveAny)
          tc = ((XmlDataAnyTag) contentTag).getIndirectQualifier();
        if (haveSubs)
          tc = ((XmlDataSubstitutionTag) contentTag).getContentName();

        if (tc == null)
          throw new XmlDataException.IndirectItemError(contentTag.getPathName());

      }

      found = getFieldRecord(tc);

      if (found.role() == NSField.ROLE_SUBS)
        found = ((NSRecord)found).getField(0);

      state.valueTag = tc;
    }
  }

  // mapExisting never creates levels. It restores the parent state and reports false.
  if (missing && !create) {
    state = stateStack.pop();
    return false;
  }

  NSRecord record = (NSRecord)found;

  //a potential NSRecordRef to Group type disguised as 'Whole'
  //record found by name -- determine if it's a ref to group and adjust if so
  NSRecord content = getContentRecord(record);

  if (record.getDimensions() > 0 || record.modelType() == NSRecord.MODEL_TYPEWITHATTRIBUTES) {
    int i = 0;
  }

  if (content == null)
    throw new XmlDataException.ImproperDocumentType(record.getName());

  state.curRecord = record;

  //get the content portion of the record -- this is what we're after
  if (content instanceof NSRecordRef) {
    if (((NSRecordRef) content).getNSRecord().role() == NSField.ROLE_SUBS) {
      content = (NSRecord) content.getField(0);
      if (content instanceof NSRecordRef)
        content = ((NSRecordRef) content).getNSRecord();
    }
  }

  state.curContent = content;
  // A new level starts on the shared empty marker, so reads return null until a write replaces it
  // with a real group value.
  if (child == null) child = emptyDataMarker;
  state.curData = child;

  // child is never null at this point, so a successful map always returns true.
  return state.curData != null;
  } catch (RuntimeException e) {
    state = stateStack.pop();
    throw e;
  }
}

/**
 * Only substitution and any tags are wrapped, using their content name or qualifier, and a missing
 * one throws. Other values pass through unchanged.
 */
private Object formValue (XmlDataContentTag contentTag, Object value) {
  Object tempData;
  if (contentTag instanceof XmlDataSubstitutionTag) {
    XmlDataContentTag ct =
            ((XmlDataSubstitutionTag)contentTag).getContentName();
    if (ct == null)
      throw new XmlDataException.TagAndContentConflict();
    tempData = XmlData.createSubstitutionItem((XmlDataElementTag)ct,value);
  }

  else if (contentTag instanceof XmlDataAnyTag) {
    XmlDataContentTag ct =
            ((XmlDataAnyTag)contentTag).getIndirectQualifier();
    if (ct == null)
      throw new XmlDataException.TagAndContentConflict();
    tempData = XmlData.createAnyItem((XmlDataElementTag)ct,value);
  }

  else
    tempData = value;

  return tempData;
}


private NSField getFieldRecord(XmlDataContentTag tag) {
  NSName n = null;

  //the record may be registered under any of the doctype domains
  if (_doctypeDomains == null || _doctypeDomains.length == 0)
    return null;
  
  // Domains are tried in root order, and the first one that resolves the tag's qualified name
  // wins. If none resolves it, the result is null.
  for (String doctypeDomain : _doctypeDomains) {
    QName qn = QName.create(tag.getXmlNs(), tag.getNcName());
    n = SchemaDoctypeRegistry.resolve(qn, doctypeDomain, 1);
    if (n != null) break;
  }
  
  if (n != null)
    return (NSField) _ns.getNode(n);
  
  return (NSField) null;
}
}
