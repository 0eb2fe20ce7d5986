package ly.img.android.pesdk.backend.model.config;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.math.BigDecimal;
import java.math.MathContext;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.frame.CustomPatchFrameAsset;
import ly.img.android.pesdk.backend.model.ImageSize;
import ly.img.android.pesdk.backend.model.chunk.RectRecycler;
import ly.img.android.pesdk.utils.Is;

/**
 * Its a Asset wrapper object that describes the asset content and cropping aspect
 */
public class FrameAsset extends AbstractAsset {
  /**
   * Id of the shared empty frame.
   */
  public static final String NONE_FRAME_ID = "imgly_frame_none";

  /**
   * A static instance of a FrameAsset that can be used if not frame is selected
   */
  public final static FrameAsset NONE_FRAME = new FrameAsset(NONE_FRAME_ID, null, 1f, false);


  /**
   * Resource-based frames set this source and leave frameConfig null. Patch-based frames do the
   * reverse. When both are null, isNonFrame() is true.
   */
  @Nullable
  private final ImageSource frameSource;
  @Nullable
  private final ImageSource frameMaskSource;
  private final boolean hasMaskResource;
  private final CropAspectAsset aspectConfig;

  @Nullable
  private Rect imageLimit;

  private final int groupId;

  private CustomPatchFrameAsset frameConfig = null;
  private final float relativeScale;
  private final boolean scaleIsFixed;
  @Nullable
  private Rect frameLimits = null;

  /**
   * Create a FrameAsset Asset with given frame and the selection rect
   *
   * @param ID           unique id for this FrameAsset
   * @param frameAsset   {@link DrawableRes} of the Frame
   * @param aspectConfig {@link CropAspectAsset} for the selection rect on the original image
   *                     Can be null to allow free editing
   * @param groupId      the grouping id for the frame
   */
  public FrameAsset(@NonNull String ID, @DrawableRes int frameAsset,
                    @Nullable CropAspectAsset aspectConfig,
                    int groupId) {
    super(ID);
    frameSource = ImageSource.create(frameAsset);
    frameMaskSource = null;
    imageLimit = null;
    this.aspectConfig = aspectConfig;
    this.relativeScale = 1;
    scaleIsFixed = true;
    hasMaskResource = false;
    this.groupId = groupId;
    // Called after every field is set, so only the frame resource is checked, never the mask.
    frameSource.logErrorIfScaledResource();
  }


  /**
   * Patch frames built through this constructor always have scaleIsFixed false.
   */
  private FrameAsset(@NonNull String ID, CustomPatchFrameAsset frameConfig, float relativeScale, int groupId) {
    this(ID, frameConfig, relativeScale, false, groupId);
  }

  private FrameAsset(@NonNull String ID, CustomPatchFrameAsset frameConfig,
                     float relativeScale,
                     boolean scaleIsFixed,
                     int groupId) {
    super(ID);
    frameSource = null;
    frameMaskSource = null;
    imageLimit = null;
    aspectConfig = null;
    this.frameConfig = frameConfig;
    this.scaleIsFixed = scaleIsFixed;
    this.relativeScale = relativeScale;
    this.hasMaskResource = false;
    this.groupId = groupId;
  }

  public FrameAsset(@NonNull String ID, CustomPatchFrameAsset frameConfig) {
    // Patch frame with no fixed scale: relativeScale -1 and groupId Integer.MIN_VALUE are the
    // values used when none is given.
    this(ID, frameConfig, -1, false, Integer.MIN_VALUE);
  }

  public FrameAsset(@NonNull String ID, CustomPatchFrameAsset frameConfig, final float fixedRelativeScale) {
    this(ID, frameConfig, fixedRelativeScale, true);
  }

  public FrameAsset(@NonNull String ID, CustomPatchFrameAsset frameConfig, float fixedRelativeScale, boolean scaleIsFixed) {
    this(ID, frameConfig, fixedRelativeScale, scaleIsFixed, Integer.MIN_VALUE);
  }

  /**
   * Create a FrameAsset Asset with given frame, mask and the selection rect
   *
   * @param ID           unique id for this FrameAsset
   * @param frameAsset   {@link DrawableRes} of the Frame
   * @param maskAsset    mask for frame asset
   * @param aspectConfig {@link CropAspectAsset} for the selection rect on the original image
   *                     Can be null to allow free editing
   * @param groupId      the grouping id for the frame
   */
  public FrameAsset(@NonNull String ID,
                    @DrawableRes int frameAsset, @DrawableRes int maskAsset,
                    @Nullable CropAspectAsset aspectConfig,
                    int groupId) {
    super(ID);
    frameSource = ImageSource.create(frameAsset);
    frameMaskSource = ImageSource.create(maskAsset);
    imageLimit = null;
    this.aspectConfig = aspectConfig;
    this.relativeScale = 1;
    scaleIsFixed = true;
    hasMaskResource = true;
    this.groupId = groupId;
    frameSource.logErrorIfScaledResource();
  }

  public final Class<? extends AbstractAsset> getConfigType() {
    return FrameAsset.class;
  }

  @Nullable
  public ImageSource getFrameSource() {
    return frameSource;
  }

  @Nullable
  public ImageSource getFrameMaskSource() {
    return frameMaskSource;
  }

  public boolean hasMask() {
    return hasMaskResource;
  }

  /**
   * Returns true if this FrameAsset has no renderable frame.
   *
   * @return has no frame
   */
  public boolean isNonFrame() {
    return frameSource == null && frameConfig == null;
  }

  /**
   * Return the rectangular window on original image to clip the image
   *
   * @return image clip rectangle
   */
  public Rect getImageLimit() {
    // Computed once and cached. The fallback returns the same Rect object as getFrameLimit(), so
    // changing one changes the other.
    if (imageLimit == null) {
      imageLimit = getFrameLimit();
    }

    return imageLimit;
  }

  public CustomPatchFrameAsset getFrameConfig() {
    return frameConfig;
  }

  public float getFixedRelativeScale() {
    return relativeScale;
  }

  public boolean hasFixedRelativeScale() {
    return scaleIsFixed;
  }

  /**
   * Returns true if the Image should be fitted in the frame, without matching the given aspect or cropping
   */
  public boolean isAspectFittingFrame() {
    return frameConfig != null || isNonFrame();
  }

  /**
   * Returns the aspect of the frame witch is calculated directly form the frames size
   */
  public BigDecimal getFrameAspect() {
    Rect r = getImageLimit();
    return new BigDecimal(r.width())
        .divide(
            new BigDecimal(r.height()),
            MathContext.DECIMAL32
        );
  }

  public Rect getFrameLimit() {
    if (frameLimits == null) {
      ImageSize size =
          frameSource != null
              ? frameSource.getSize()
              : ImageSize.ZERO;


      // Size is read only once. The Rect comes from RectRecycler and is kept for the life of this
      // asset.
      frameLimits = RectRecycler.obtain(0, 0, size.width, size.height);
    }
    return frameLimits;
  }

  /**
   * Check if this FrameAsset has equal aspect to given CropAspectAsset
   *
   * @param aspectAsset CropAspectAsset to check for
   * @return true if they are equal, false if not
   */
  public boolean hasEqualAspect(@Nullable CropAspectAsset aspectAsset) {
    // Matches when both configs are the same object, including both null. Otherwise the aspects
    // are compared by value, and a null argument gives false.
    return this.aspectConfig == aspectAsset ||
        aspectAsset != null
            && Is.value(aspectAsset.getAspect()).equal(getAspect());
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    FrameAsset that = (FrameAsset) o;

    // aspectConfig, scaleIsFixed and the cached rects are not compared, so assets that differ only
    // in those are equal.
    return groupId == that.groupId
        && ((frameSource != null && frameSource.equals(that.frameSource)) || (frameSource == null && that.frameSource == null))
        && ((frameMaskSource != null && frameMaskSource.equals(that.frameMaskSource)) || (frameMaskSource == null && that.frameMaskSource == null))
        && relativeScale == that.relativeScale
        && ((frameConfig != null && frameConfig.equals(that.frameConfig)) || (frameConfig == null && that.frameConfig == null));

  }

  @Override
  public int hashCode() {
    // Only groupId is used, which is consistent with equals because equal assets always share a
    // groupId.
    return groupId;
  }

  public boolean isFreeCrop() {
    return aspectConfig == null || aspectConfig.isFreeCrop();
  }

  /**
   * Returns null for patch frames and for the empty frame. For free or missing aspect configs it
   * returns the frame's own aspect, which can throw for a zero-height frame.
   */
  public BigDecimal getAspect() {
    if (isAspectFittingFrame()) {
      return null;
    } else if (aspectConfig == null || aspectConfig.isFreeCrop()) {
      // If no aspect config is defined,
      // the aspect of the frame should be used
      return getFrameAspect();
    }
    return aspectConfig.getAspect();
  }

  public int getGroupId() {
    return groupId;
  }

  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeByte(this.hasMaskResource ? (byte) 1 : (byte) 0);
    dest.writeParcelable(this.frameSource, flags);
    dest.writeParcelable(this.frameMaskSource, flags);
    dest.writeParcelable(this.aspectConfig, flags);
    dest.writeParcelable(this.imageLimit, flags);
    dest.writeInt(this.groupId);
    dest.writeParcelable(this.frameConfig, flags);
    dest.writeFloat(this.relativeScale);
    dest.writeInt(this.scaleIsFixed ? 1 : 0);
    dest.writeParcelable(this.frameLimits, flags);
  }

  protected FrameAsset(Parcel in) {
    super(in);
    this.hasMaskResource = in.readByte() != 0;
    this.frameSource = in.readParcelable(ImageSource.class.getClassLoader());
    this.frameMaskSource = in.readParcelable(ImageSource.class.getClassLoader());
    this.aspectConfig = in.readParcelable(CropAspectAsset.class.getClassLoader());
    // The cached rects are restored too, so a restored asset does not recompute them from the
    // frame source.
    this.imageLimit = in.readParcelable(Rect.class.getClassLoader());
    this.groupId = in.readInt();
    this.frameConfig = in.readParcelable(CustomPatchFrameAsset.class.getClassLoader());
    this.relativeScale = in.readFloat();
    this.scaleIsFixed = in.readInt() != 0;
    this.frameLimits = in.readParcelable(Rect.class.getClassLoader());
  }

  public static final Parcelable.Creator<FrameAsset> CREATOR = new Parcelable.Creator<FrameAsset>() {
    @Override
    public FrameAsset createFromParcel(Parcel source) {
      return new FrameAsset(source);
    }

    @Override
    public FrameAsset[] newArray(int size) {
      return new FrameAsset[size];
    }
  };
}
