/*
 * Base for assets that are extracted into a registry, each identified by URIs built from its
 * location, category and identifier under the IS source type. Subclasses supply name, location,
 * category and bean class, and may override the no-op hooks used during extraction, association
 * and retraction. Ordering, equality and hashing all come from the physical URI, so they stay
 * consistent with each other. Helpers turn the typed enums into registry concepts and build a
 * sorted name/checksum/type map for change detection.
 */
package com.zallador.is.metadata.assets;

import com.zallador.centrasite.appl.framework.beans.RegistryBean;
import com.zallador.centrasite.appl.framework.beans.standard.Concept;
import com.zallador.is.metadata.beans.ISBean;
import com.zallador.is.metadata.extraction.BeanExtraction;
import com.zallador.is.metadata.extraction.IExtraction;
import com.zallador.is.metadata.lang.APException;
import com.zallador.is.metadata.lang.BeanExtractionException;
import com.zallador.is.metadata.types.AssetCategoryType;
import com.zallador.is.metadata.types.AssetLocationType;
import com.zallador.is.metadata.types.AssetSourceType;
import com.zallador.is.metadata.types.AssetType;
import com.zallador.is.metadata.types.PublishType;
import com.zallador.is.metadata.types.ReusableType;
import com.zallador.is.metadata.util.URIFactory;
import com.zallador.is.metadata.util.URIFactory.UriType;

import java.net.URI;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public abstract class Asset implements IAsset, Comparable<Asset> {
  /**
   * The typed createURI overloads pass this fixed source type, while the String overloads leave it
   * out.
   */
  public static final AssetSourceType SOURCE_TYPE_IS = AssetSourceType.IS;

  public static Concept assetTypeToConcept(BeanExtraction beanExtr, AssetType assetType) {
    return assetType.getAsConcept(beanExtr);
  }
  public static Concept publishTypeToConcept(BeanExtraction beanExtr, PublishType publishType) {
    return publishType.getAsConcept(beanExtr);
  }
  public static Concept reusableTypeToConcept(BeanExtraction beanExtr, ReusableType reusableType) {
    return reusableType.getAsConcept(beanExtr);
  }
  public static Concept stringToConcept(BeanExtraction beanExtr, String str) {
    // A null string gives a null concept instead of a lookup.
    return str == null ? null : beanExtr.getConcept(str);
  }

  public static URI createURI(AssetLocationType location, AssetCategoryType category, String name, UriType uriType) {
    return URIFactory.createURI(Asset.SOURCE_TYPE_IS, location, category, name, uriType);
  }
  public static URI createURI(AssetLocationType location, AssetCategoryType category, String name, String identifier) {
    return URIFactory.createURI(Asset.SOURCE_TYPE_IS, location, category, name, identifier);
  }
  public static URI createURI(String location, String category, String name, boolean isPhysical) {
    // true selects the Physical form and false the Logical one.
    return URIFactory.createURI(location, category, name, isPhysical ? UriType.Physical : UriType.Logical);
  }
  public static URI createURI(String location, String category, String name, UriType uriType) {
    return URIFactory.createURI(location, category, name, uriType);
  }

  /**
   * Both flags start true, and setAsPublished only sets true again. Only setReusable can change
   * the reuse flag.
   */
  private boolean _isPublished = true;
  private boolean _isReusable = true;

  /**
   * The identifier, not the name, feeds createURI. A subclass that overrides it therefore changes
   * its URIs, and with them equality, hashing and ordering.
   */
  public String getIdentifier() { return this.getName(); }
  public abstract String getName();
  public String getDisplayName() { return this.getName(); }

  /**
   * Final double dispatch: the extraction decides how to handle this asset, and subclasses cannot
   * bypass it.
   */
  public final void extract(IExtraction extraction) throws APException { extraction.extract(this); }
  public void setAssociations(BeanExtraction beanExtr, Collection<Asset> assets, Collection<Asset> newAssets) { }

  public void onRetracting(BeanExtraction beanExtr, Collection<RegistryBean> beansForRetract, RegistryBean rb) {
  }

  public void addToExtraction(IExtraction extraction, URI uri, String classification) {
    extraction.addIndividual(uri, classification, true, true);
  }
  public void createServerReference(IExtraction extraction) throws APException {
    // Each call makes a new server asset, links it as a "DeployedOn" reference, then extracts it
    // so the target also appears in the extraction.
    ServerAsset svr = new ServerAsset();
    extraction.addReference(this, "DeployedOn", svr, false);
    svr.extract(extraction);
  }
  public String toString() { return this.getName(); }

  public URI getPhysicalURI() { return this.getURI(UriType.Physical); }
  public URI getLogicalURI() { return this.getURI(UriType.Logical); }
  public URI getURI(UriType uriType) {
    // Goes through the instance createURI, so a subclass override there changes every URI getter.
    return this.createURI(uriType);
  }
  public URI createURI(UriType uriType) {
    return Asset.createURI(this.getLocation(), this.getCategory(), this.getIdentifier(), uriType);
  }

  public String getDescription() { return null; }

  public abstract AssetLocationType getLocation();
  public abstract AssetCategoryType getCategory();
  @Deprecated
  public String getAssetType() { return this.getCategory().toString(); }
  public String getJAXRClassification() { return null; }
  public String getClassification() { return this.getJAXRClassification(); }
  public abstract Class<? extends RegistryBean> getBeanClass();

  public void doExtraction(IExtraction extraction) throws APException { }
  /**
   * By default, extracting an asset means registering it as published through its publish bean.
   */
  public void extract(BeanExtraction beanExtr) throws APException { this.extractAsPublished(beanExtr); }
  public void extractAsPublished(BeanExtraction beanExtr) throws APException { beanExtr.getPublishBean(this); }

  public void setAsPublished() { this._isPublished = true; }
  public void setAsReferenced() { }

  public void setBean(BeanExtraction beanExtr, RegistryBean bean) throws BeanExtractionException { }

  public int compareTo(Asset other) {
    // Two assets with the same location, category and identifier compare as 0 even if they are
    // different subclasses.
    return this.getPhysicalURI().compareTo(other.getPhysicalURI());
  }
  public boolean equals(Object obj) {
    // Matches compareTo, and hashCode uses the same URI, so equal assets always hash the same.
    return (obj instanceof Asset) && this.compareTo((Asset)obj) == 0;
  }
  public int hashCode() {
    return this.getPhysicalURI().hashCode();
  }

  public URI getURI() { return this.getPhysicalURI(); }
  public String getHasURI() { return this.getLogicalURI().toString(); }
  public void setAssetBean(ISBean assetBean) {
    // The bean receives the logical URI as a string, the name, and the description, which is null
    // unless a subclass overrides it.
    String uri = this.getHasURI().toString();
    assetBean.setHasURI(uri);

    String name = getName();
    assetBean.setName(name);

    String desc = this.getDescription();
    assetBean.setDescription(desc);
  }

  public boolean isPublished() { return this._isPublished; }
  public void setReusable(boolean isReusable) { this._isReusable = isReusable; }
  public boolean isReusable() { return this._isReusable; }

  public String getDigest() { return null; }
  public AssetType getType() { return null; }
  public Map<String, String> getChecksumData() {
    // TreeMap keeps keys sorted, so the default map always iterates as checksum, name, nodeType.
    // Values may be null; the checksum is null while getDigest is not overridden.
    Map<String, String> data = new TreeMap<>();
    data.put("name", this.getName());
    data.put("checksum", this.getDigest());
    // Added last, so any type entry named "name" or "checksum" would replace the values set above.
    data.putAll(this.getTypeData());
    return data;
  }
  public Map<String, String> getTypeData() {
    Map<String, String> data = new TreeMap<>();
    // The default type data holds only a null nodeType; subclasses can override this to add
    // type-specific keys.
    data.put("nodeType", null);
    return data;
  }
}
