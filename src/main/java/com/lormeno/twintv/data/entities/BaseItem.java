/*
 * Holds the identity, title, subtitle, label, index, image and optional detail item shared by
 * content items, with the id and key kept as byte arrays. Fields a constructor leaves empty are
 * filled on demand: ensureLoaded runs once and asks every content provider registered for the
 * item's reference to fill this object in, and getSubtitle, getLabel and an unset getIndex call it
 * first. Images are fetched the same way from the first provider and cached. getImageUrl turns
 * them into either a scale-and-crop request against the configured image root or the image's plain
 * URL. Subclasses supply isCancelled, whose value becomes the URL's cacheable flag.
 */
package com.lormeno.twintv.data.entities;

import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data2.async.VariableParser;
import com.lormeno.twintv.data2.contract.ContentProvider;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.handlers.ServiceException;
import com.lormeno.twintv.data2.model.reference.ContentReference;

public abstract class BaseItem extends Entity {
    /**
     * When set, the key rather than the id is the unique id; the String(id, title) constructors
     * store their first argument here, so the id stays null until setId or setIdBytes.
     */
    private byte[] key;
    private byte[] idBytes;
    private String label;
    private CharSequence titleText;
    private ImageInfo image;
    /**
     * False means the providers have not yet been asked to fill in this item; the four-argument
     * constructor starts it true, so those items are never loaded.
     */
    public boolean lazyLoaded = false;
    private String subtitle;
    /**
     * -1 marks an unknown index, which makes getIndex try a load first.
     */
    private int index = -1;
    private TextItem details;
    static long counter = 0L;

    /**
     * Shares the other item's byte arrays and image rather than copying them; details is not
     * carried over.
     */
    public BaseItem(BaseItem other) {
        this.idBytes = other.idBytes;
        this.label = other.label;
        this.image = other.image;
        this.lazyLoaded = other.lazyLoaded;
        this.subtitle = other.subtitle;
        this.index = other.index;
        this.titleText = other.titleText;
        this.key = other.key;
    }

    /**
     * The second argument becomes the title text, not the subtitle.
     */
    protected BaseItem(byte[] key, String subtitle) {
        this.key = key;
        this.titleText = subtitle;
    }


    protected BaseItem(String id, String title) {
        this(toBytes(id), title);
    }

    /**
     * The arguments shift: path becomes the key, subtitle the title text and details the subtitle;
     * marking the item loaded keeps ensureLoaded from querying providers.
     */
    protected BaseItem(String path, String subtitle, String details, int index) {
        this(toBytes(path), subtitle);

        this.subtitle = details;
        this.label = null;
        this.index = index;
        this.lazyLoaded = true;
    }

    /**
     * Synchronized, so two threads calling getters at the same time load the item only once.
     */
    public synchronized void ensureLoaded() {
        String id;
        if(!this.lazyLoaded) {
            id = this.getId();
            if(id != null) {
                // Catalog ids can hold variables, which the catalog itself resolves.
                if((this instanceof Catalog)) {
                    id = VariableParser.parseVariables(id, ((Catalog)this));
                }

                ContentReference reference = new ContentReference(id);
                ContentProvider[] providers = HandlerRegistry.getInstance().getContentInterfaces
                        (reference);
                int i;
                for(i = 0; i < providers.length; ++i) {
                    try {
                        providers[i].lazyLoad(this);
                    }
                    catch(ServiceException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Set even when the id is null or providers failed, so a load is attempted only once.
            this.lazyLoaded = true;
        }
    }

    /**
     * Prefers the key over the id; both are decoded with the platform default charset.
     */
    @Override
    public String getUniqueId() {
        return this.key != null ? BaseItem.fromBytes(this.key) :
                BaseItem.fromBytes(this.idBytes);
    }

    public void setId(String id) {
        this.idBytes = toBytes(id);
    }

    public final void setIdBytes(byte[] idBytes) {
        this.idBytes = idBytes;
    }

    @Override
    public String getId() {
        return BaseItem.fromBytes(this.idBytes);
    }

    /**
     * A non-empty title on the details item wins over this item's own, and with neither an empty
     * string is returned; unlike getSubtitle, this never triggers a load.
     */
    @Override
    public String getTitle() {
        String title;
        if(this.details != null && this.details.getTitle().length() > 0) {
            title = this.details.getTitle();
        }
        else if(this.titleText != null) {
            title = this.titleText.toString();
        }
        else {
            title = "";
        }

        return title;
    }

    public final CharSequence getTitleText() {
        CharSequence title;
        if(this.details != null && this.details.getTitleText().length() > 0) {
            title = this.details.getTitleText();
        }
        else if(this.titleText != null) {
            title = this.titleText;
        }
        else {
            title = "";
        }

        return title;
    }

    public final void setTitleText(CharSequence title) {
        this.titleText = title;
    }

    public final void setKey(String assetId) {
        this.key = toBytes(assetId);
    }

    /**
     * Loads first, then prefers a non-empty details subtitle over its own, returning an empty
     * string when neither is set.
     */
    public String getSubtitle() {
        this.ensureLoaded();
        String result = "";
        if(this.details != null && this.details.getSubtitle().length() > 0) {
            result = this.details.getSubtitle();
        }
        else if(this.subtitle != null) {
            result = this.subtitle;
        }

        return result;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Only an unknown index triggers a load; if the providers don't set one, -1 is still returned.
     */
    public final int getIndex() {
        if(this.index == -1) {
            this.ensureLoaded();
        }

        return this.index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final String getLabel() {
        this.ensureLoaded();
        return this.label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setDetails(TextItem details) {
        this.details = details;
    }

    public final TextItem getDetails() {
        return this.details;
    }

    public final void setImage(ImageInfo image) {
        this.image = image;
    }

    /**
     * For Promotion the details item's image is tried first, asked with a null type so it does not
     * recurse into its own details. Otherwise, or when that image is null, this item's own image
     * is fetched from the first registered provider and cached; a null answer is requested again
     * on the next call.
     */
    public final ImageInfo getImage(ImageType type) {
        ImageInfo result = null;
        if(type == ImageType.Promotion && this.details != null) {
            result = this.details.getImage((ImageType) null);
        }

        if(result == null) {
            if(this.image == null) {
                String id = this.getId();
                if(id != null) {
                    if((this instanceof Catalog)) {
                        id = VariableParser.parseVariables(id, ((Catalog)this));
                    }

                    ContentReference reference = new ContentReference(id);
                    ContentProvider[] providers = HandlerRegistry.getInstance()
                            .getContentInterfaces(reference);
                    this.image = providers[0].getImage(this);
                }
            }

            result = this.image;
        }

        return result;
    }

    /**
     * Example: image name pic at 320 by 180 with focal point 10,20 gives the image root plus
     * ?ACTION=getImage&transformation=scaleAndCrop&imageId=pic&width=320&height=180&focalX=10&focalY=20&PLATFORM_SESSION=
     * followed by the session id. Other types use the image's own URL, and no image gives an
     * ImageUrl with a null url.
     */
    public final ImageUrl getImageUrl(ImageType type, int width, int height) {
        ImageUrl url = null;
        try {
            ImageInfo info = this.getImage(type);
            String address = null;
            if(info != null) {
                if(type == ImageType.Promotion || ((this instanceof ChannelItem)) ||
                        ((this instanceof TextItem))) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(IViewHandler.getIMRootOperator(Settings2.getConfigValue
                            ("iview.im_root_http", null), "Image"))
                            .append("?ACTION=getImage&transformation=scaleAndCrop&imageId=");
                    builder.append(info.getName()).append("&width=").append(width).append
                            ("&height=").append(height);
                    builder.append("&focalX=").append(info.getFocalX()).append("&focalY=")
                            .append(info.getFocalY());
                    builder.append("&PLATFORM_SESSION=").append(IViewHandler.getInstance
                            ().getSessionId());
                    address = builder.toString();
                }
                else {
                    address = info.getUrl();
                }
            }

            return new ImageUrl(address, this.isCancelled());
        }
        catch(NullPointerException e) {
            // A null anywhere while building the URL is logged, and null is returned instead of an
            // ImageUrl.
            e.printStackTrace();
            return url;
        }
    }

    /**
     * Takes only the key, id and title text; an entity that is not a BaseItem leaves this item
     * unchanged.
     */
    protected void copyFrom(Entity entity) {
        if(entity instanceof BaseItem) {
            BaseItem baseItem = (BaseItem)entity;
            this.key = baseItem.key;
            this.idBytes = baseItem.idBytes;
            this.titleText = baseItem.titleText;
        }
    }

    /**
     * Its result is passed as the cacheable flag of every ImageUrl this item builds.
     */
    protected abstract boolean isCancelled();
}
