package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSSchema;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base for group models that hold an ordered list of child models.
 */
public abstract class ComplexModel
    extends Model
{
    public static final String KEY_CM_CHILDREN = "children" ;

    /**
     * The children of a complexmodel.<br>
     */
    Vector _children = new Vector(1);

    ComplexModel(QName symbol, int minOccurs, int maxOccurs, int cModel, ComplexType owner) {

        super(symbol, minOccurs, maxOccurs, cModel, owner);
    }

    ComplexModel(QName symbol, int cModel, ComplexType owner) {
        this(symbol, 0, 1, cModel, owner);
    }

    protected ComplexModel(QName symbol, int cModel) {
        this(symbol, cModel, null);
    }

    /**
     * @return an <code>Enumeration</code> of the children, or null if the children are not set
     */
    public Enumeration children() {
        return _children == null? null: _children.elements();
    }

    /**
     *
     * @return the number of children a <code>ComplexModel</code> has, 0 if it has none<br>
     */
    public int size() {
        return _children == null? 0: _children.size();
    }

    /**
     *
     * @return the first children of this <code>ComplexModel</code>.
     * Returns null if the children are not set.<br>
     */
    public Model first() {
        // The list is never null after construction or setValues/setIData. On an empty list,
        // get(0) throws, so callers check size() first.
        return _children == null? null: (Model) _children.get(0);
    }

    /**
     *
     * @return a <code>Values</code> representation of this model.
     */
    public Values getValues() {
        // Children are stored as Model objects. setValues accepts entries that are either Values
        // or Model.
        Object[][] o = {  { KEY_CM_CHILDREN, _children } };
        return super.getValues().copyFrom(new Values(o));
    }

    /**
     *
     * @param all the <code>Values</code> holding this model and its children
     */
    public void setValues(Values all) {

        super.setValues(all);
        Object unKnown = all.get(KEY_CM_CHILDREN);
        Model aModel;
        if (unKnown instanceof Vector) {
            Vector models = (Vector) unKnown;
            int size = models.size();
            // Children are rebuilt through Model.create with this model's owner. Entries for which
            // create returns null are dropped.
            _children = new Vector(size);
            for (int index = 0; index < size; index++) {
                Object modelItem = models.get(index);
                if (modelItem instanceof Values) {
                    aModel = Model.create((Values) modelItem, _owner);
                }
                else {
                    Values val = ((Model) modelItem).getValues();
                    aModel = Model.create(val, _owner);
                }
                if (aModel != null) {
                    _children.addElement(aModel);
                }
            }
        }
        else {

            // A missing or non-Vector entry leaves an empty list, never null.
            _children = new Vector(1);
        }
    }

    /**
     * @return an IData representation of this model.
     * @see com.wm.lang.schema.Model
     */
    public IData getIData() {

        IData val = super.getIData();
        IDataCursor ic = val.getCursor();
        ic.insertAfter(KEY_CM_CHILDREN, _children);
        ic.destroy();
        return val;
    }

    /**
     * @param values the IData holding this model and its children
     * @see com.wm.lang.schema.Model
     */
    public void setIData(IData values) {

        super.setIData(values);

        IDataCursor ic = values.getCursor();

        Object unKnown = IDataUtil.get(ic,KEY_CM_CHILDREN);
        ic.destroy();
        Model aModel;
        if (unKnown instanceof Vector) {
            Vector models = (Vector) unKnown;
            int size = models.size();
            _children = new Vector(size);
            for (int index = 0; index < size; index++) {
                Object modelItem = models.get(index);
                if (modelItem instanceof IData) {
                    aModel = Model.create((IData) modelItem, _owner);
                }
                else {
                    // Model entries are rebuilt through their IData with this model's owner, like
                    // entries read as IData.
                    IData val = ((Model) modelItem).getIData();
                    aModel = Model.create(val, _owner);
                }
                if (aModel != null) {
                    _children.addElement(aModel);
                }
            }
        }
        else {

            _children = new Vector(1);
        }
    }

    /**
     * Sets the owner of this model and of all its children.
     * @param theComplexType the new owner
     */
    public void setOwner(ComplexType theComplexType) {

        // The owner is set first so _owner already holds the new value when it is passed to each
        // child.
        super.setOwner(theComplexType);
        Enumeration enumvar = _children.elements();

        while (enumvar.hasMoreElements()) {

            Model model = (Model) enumvar.nextElement();

            model.setOwner(_owner);
        }

    }

    /**
     * Add a submodel to this <code>ComplexModel</code>
     * @param model the childModel added
     */
    public void addModel(Model model) {
		
        // The child takes this model's current owner, which may still be null.
        model.setOwner(_owner);
        _children.addElement(model);
    }

    /**
     * remove a submodel from this <code>ComplexModel</code>
     * @param model the model to be removed
     */
    void removeModel(Model model) {

        _children.removeElement(model);
    }

    /**
     * Removes all submodels.
     */
    public void removeAllModels() {

        _children.removeAllElements();
    }

    void removeModel(QName Symbol) {

        // no-op

    }

    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
		
        sb.append(" models = " + _children);
		
        return sb.toString();
    }

    /**
     * Create a new String with appropriate indent and a new postfix "\n"<br>
     * @return a new String that has a "\n" postfix Symbol appended to its ending.
     */
    public String toFormattedString() { return toFormattedString(0); };

    /**
     * Override of toFormattedString in Model/base class to print the subordinates of
     * the complex model class.
     * @param level number of nesting levels in which this model is.
     * @return formatted string representation of complex model, including its subordinates.
     * @see Model#toFormattedString(int)
     */
    public String toFormattedString(int level) {

        // pad the output with indents, calc via magic number
        String    tab = "                                                                                      ".substring(0, level * WmTag.formatWidth);
        // The padding above throws StringIndexOutOfBoundsException when level * WmTag.formatWidth
        // exceeds its length.
        StringBuilder    sb  = new StringBuilder(tab + super.toString() + "\n");

        // add children
        sb.append(tab + "models = " + "\n");

        // append pretty-printed listing of children
        sb.append(NSSchema.formatVector(_children, level + 1));

        return sb.toString();
    }

    /**
     *
     * @return a <code>Values</code> representation of this model
     */
    public Values getView() {

        int size = _children.size();
        Values[] valuesArray = new Values[size];
        for (int i = 0; i < size; i++) {
            valuesArray[i] = ((Model) _children.get(i)).getView();
        }
        Object[][] o = {  { "children", valuesArray }  };
        return super.getView().copyFrom(new Values(o));
    }

    /**
     * Computes the grammar of all children in order.
     * @param productions the productions collected so far
     * @param terminals terminals contributed by product of this model
     * @param wildCardTerminals a vector of the WILDCARD symbols
     * @param suffix a number used in constructing the productions
     *               of this model.
     * @return the next free suffix.
     * @see Model#computeLFGrammar(Vector, Hashtable, Vector, int)
     */
    protected int computeLFGrammar(Vector productions, Hashtable terminals, Vector wildCardTerminals, int suffix) {

        // Each child gets the suffix returned by the previous one, so generated names never repeat
        // within the group.
        int localSuffix = suffix;
        int size = _children.size();

        for (int i = 0; i < size; i++) {

            Model model = (Model) _children.get(i);

            localSuffix = model.computeLFGrammar(productions, terminals, wildCardTerminals, localSuffix);

        }

        return localSuffix;
    }

    /**
     * @see Model#getFlattenedModel()
     */
    Flat[] getFlattenedModel() {
        // Null means no flattened form. Subclasses that support flattening override this.
        return null;
    }

    /**
     * @see Model#getCompliantModel()
     */
    CompliantModel getCompliantModel() {
        return null;
    }

    /**
     * @see Model#getFlattenedCompliantModel(CompliantModel)
     */
    Flat[] getFlattenedCompliantModel(CompliantModel c) {
        return null;
    }

    /**
     * Walks down through single-child, non-repeating complex models to the
     * first nontrivial model, noting whether a <code>Mixed</code> model was
     * passed on the way.
     */
    CompliantModel getTopNontrivialModel() {

        // Mixed groups are always stepped into, so the mixed flag carries through. The walk stops
        // at All, at a group whose size is not 1, at a repeating group, at a group whose first
        // child is not complex, or on reaching Empty.
        boolean mixed = false;
        Model model = this;

        do {

            if (model instanceof Mixed) {
                mixed = true;
            }
            else if (model instanceof All || ((ComplexModel) model).size() != 1 || model.getMaxOccurs() > 1
                    || model.getMaxOccurs() < 0 || !(((ComplexModel) model).first() instanceof ComplexModel)) {

                break;
            }

            model = ((ComplexModel) model).first();
			
        } 
		while (!(model instanceof Empty));
		
        return new CompliantModel(model, mixed);
    }

	/**
     * Creates an optional, non-repeating "*body" flat for mixed text.
     */
    Flat starBody() {
        FlatImpl flat = new FlatImpl();
        flat.setSymbol(QName.create(null, "*body"));
		
        getMinOccurs();
        getMaxOccurs();
		
        // Body flats are always optional and occur at most once.
        flat.setMin(0);
        flat.setMax(1);
        flat.setMixedText(true);

        flat.setRequired(false);
        flat.setRepeatable(false);

        return flat;
    }

    /**
     * Merge the same name of the flat array
     */
    static Vector mergeChoiceName(Vector holder, Flat[] source, int type) {

        for (int i = 0; i < source.length; i++) {
            FlatImpl sourceItem = (FlatImpl) source[i];
            boolean found = false;
            QName arrName = sourceItem._symbol;

            // Entries are appended unchanged when the holder is empty, when the type is 6, or when
            // the entry is a wildcard.
            if (holder == null || holder.isEmpty() || type == TYPE_ANY || sourceItem.isAny()) {
                holder.addElement(sourceItem);
            }
            else {

                int size = holder.size();
                for (int k = 0; k < size; k++) {
                    FlatImpl holderItem = (FlatImpl) holder.get(k);
                    QName holderName = holderItem._symbol;
                    if (arrName.equals(holderName)) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    // A name not seen before becomes optional. Entries added while the holder was
                    // empty keep their flags.
                    sourceItem.setRequired(false);
                    holder.addElement(sourceItem);
                }
                else {
                    // A repeated name is not added again; the existing entry becomes repeatable
                    // instead.
                    for (int j = 0; j < holder.size(); j++) {
                        FlatImpl vecItem = (FlatImpl) holder.get(j);
                        QName vecName = vecItem._symbol;
                        if (vecName != null && vecName.equals(arrName)) {
                            vecItem.setRepeatable(true);
                            break;
                        }
                    }
                }
            }
        }
        return holder;
    }


    boolean isPureSequence() {

        for (int i = 0; i < _children.size(); i++) {
            Model model = (Model) _children.get(i);
            int type = model.getType();

            // Types 1 and 6 pass, nested type-2 groups are checked recursively, and anything else
            // fails. An empty group counts as pure.
            if (type == TYPE_ELEMENT || type == TYPE_ANY) {
                continue;
            }
            else if (type == TYPE_SEQUENCE) {
                if (!((Sequence) model).isPureSequence()) {
                    return false;
                }
            }
            else {
                return false;
            }
        }

        return true;
    }

    boolean isPureAll() {

        for (int i = 0; i < _children.size(); i++) {
            Model model = (Model) _children.get(i);
            int type = model.getType();

            if (type == TYPE_ELEMENT || type == TYPE_ANY) {
                continue;
            }
            else if (type == TYPE_ALL) {
                if (!((All) model).isPureAll()) {
                    return false;
                }
            }
            else {
                return false;
            }
        }

        return true;
    }

    static Flat[] convertToFlatArray(Vector vec) {

        Flat[] flatArray = new Flat[vec.size()];
        for (int i = 0; i < vec.size(); i++) {
            flatArray[i] = (Flat) vec.get(i);
        }

        return flatArray;
    }

    static Flat[] updradeChoiceChild(Flat[] flatArray, int minO, int maxO) {
        FlatImpl flatImpl;

        for (int i = 0; i < flatArray.length; i++) {
            flatImpl = (FlatImpl) flatArray[i];

            // A maximum of -1 is treated as unbounded.
            if (maxO > 1 || maxO == -1) {

                flatImpl.setRepeatable(true);
            }

            flatImpl.setRequired(false);
        }
        return flatArray;
    }


    static Flat[] updradeSeqChild(Flat[] flatArray, int minO, int maxO) {
        FlatImpl flatImpl;

        for (int i = 0; i < flatArray.length; i++) {
            flatImpl = (FlatImpl) flatArray[i];

            // Optional repeatable flats stay as they are. Optional single flats become repeatable
            // if the group repeats. Required repeatable flats become optional if the group minimum
            // is 0.
            if (flatImpl.isRepeatable() && !flatImpl.isRequired()) {

                continue;

            }
            else if (!flatImpl.isRepeatable() && !flatImpl.isRequired()
                    && (maxO > 1 || maxO == -1)) {

                flatImpl.setRepeatable(true);
                flatImpl.setRequired(false);

            }
            else if (flatImpl.isRepeatable() && flatImpl.isRequired() && minO == 0) {

                flatImpl.setRepeatable(true);
                flatImpl.setRequired(false);

            }
            else if (!flatImpl.isRepeatable() && flatImpl.isRequired()) {
					
                // Required single flats follow the group bounds. For example, (0,1) gives
                // optional, (1,-1) gives required and repeatable, and (1,1) leaves the flat
                // unchanged.
                if (minO == 0 && maxO == 1) {
                    flatImpl.setRepeatable(false);
                    flatImpl.setRequired(false);
                }

                if (minO >= 1 && (maxO > 1 || maxO == -1)) {
                    flatImpl.setRepeatable(true);
                    flatImpl.setRequired(true);
                }

                if (minO == 0 && (maxO > 1 || maxO == -1)) {
                    flatImpl.setRepeatable(true);
                    flatImpl.setRequired(false);
                }
            }
        }

        return flatArray;
    }

    /**
     * Merge the same element name in a sequence group.
     */   
    static Vector mergeSeqName(Vector holder, Flat[] source, int type) {

        for (int i = 0; i < source.length; i++) {
            FlatImpl sourceItem = (FlatImpl) source[i];
            QName arrName = sourceItem._symbol;
            boolean found = false;

            if (holder == null || holder.size() == 0 || type == TYPE_ANY || sourceItem.isAny()) {
                holder.addElement(sourceItem);
            }
            else {
                int size = holder.size();
                for (int k = 0; k < size; k++) {
                    FlatImpl holderItem = (FlatImpl) holder.get(k);
                    QName holderName = holderItem._symbol;

                    if (arrName.equals(holderName)) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    holder.addElement(sourceItem);
                }
                else {
                    for (int j = 0; j < holder.size(); j++) {
                        FlatImpl vecItem = (FlatImpl) holder.get(j);
                        QName vecName = vecItem._symbol;
                        if (arrName.equals(vecName)) {
                            // A duplicate makes the kept entry repeatable, and required if either
                            // copy was required. For example, a required a plus an optional a
                            // gives one repeatable, required a.
                            if (sourceItem.isRequired()) {
                                vecItem.setRepeatable(true);
                                vecItem.setRequired(true);
                            }
                            else if (vecItem.isRequired()) {

                                vecItem.setRepeatable(true);
                                vecItem.setRequired(true);
                            }
                            else {
                                vecItem.setRepeatable(true);
                                vecItem.setRequired(false);
                            }
                            break;
                        }
                    }
                }
            }
        }
        return holder;
    }

    /**
     * Merge the same element name in a all group.
     */
    Vector mergeAllName(Vector holder, Flat[] source) {

        for (int i = 0; i < source.length; i++) {
            FlatImpl sourceItem = (FlatImpl) source[i];

            // Each incoming flat is first adjusted to this group's own bounds. Duplicate names are
            // then dropped with no further change.
            if (getMinOccurs() == 0) {
                sourceItem.setRequired(false);
            }
            if (getMaxOccurs() > 1 || getMaxOccurs() == -1) {
                sourceItem.setRepeatable(true);
            }

            QName arrName = sourceItem._symbol;

            boolean found = false;

            if (holder == null || holder.size() == 0 || sourceItem.isAny()) {
                holder.addElement(sourceItem);
            }
            else {
                int size = holder.size();
                for (int k = 0; k < size; k++) {
                    FlatImpl holderItem = (FlatImpl) holder.get(k);
                    QName holderName = holderItem._symbol;

                    if (arrName.equals(holderName)) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    holder.addElement(sourceItem);
                }
            }
        }
        return holder;
    }

    static Flat[] upgradeAllChild(Flat[] flatArray, int minO, int maxO) {

        // Only a zero minimum changes anything; every flat then becomes optional.
        if (minO == 0) {
            for (int i = 0; i < flatArray.length; i++) {
                FlatImpl flatItem = (FlatImpl) flatArray[i];
                flatItem.setRequired(false);
            }
        }

        return flatArray;
    }

    /**
     * Adds a flat to the vector; for mixed content it is surrounded by "*body" flats.
     */
    protected boolean addFlat(Vector v, Flat f, boolean mixed, boolean addedFirst) {

        // Mixed content places a body flat before the first flat and after every flat. For
        // example, a and b give *body a *body b *body. Callers pass the returned flag back in so
        // the leading body is added only once.
        if (mixed && !addedFirst) {
            addedFirst = true;
            v.add(starBody());
        }
        v.add(f);
        if (mixed) {
            v.add(starBody());
        }

        return addedFirst;
    }
}
