/*
 * Fills a RecyclerView with a technician's work orders. The optional mainOrden becomes a map card
 * at position 0, followed by a header, and the remaining orders become one row each on phones or a
 * single two-column grid cell on tablets. getItemViewType depends only on the position, so
 * onCreateViewHolder decides which layout to inflate by checking whether mainOrden is set and
 * whether dataSource has items. getItemCount has to agree with that choice. Tapping a card or row
 * stores the order id in the hosting DrawerMainActivity and switches to the detail screen; the map
 * card also records map usage and opens turn-by-turn navigation.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.DataUsers;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LocalStorages;
import co.com.dordavel.aflsnew.onsite_981.businessrule.VehicleTypes;
import co.com.dordavel.aflsnew.onsite_981.entity.State;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrderSummary;
import co.com.dordavel.aflsnew.onsite_981.preference.LastRequestPreferenceManager;
import co.com.dordavel.aflsnew.onsite_981.remote.valuesobject.AddConsumptionVO;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.DrawerMainActivity;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;
import co.com.dordavel.aflsnew.onsite_981.util.MarkerOSM;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;
import co.com.dordavel.aflsnew.onsite_981.util.WorkFlowUtils;

import java.util.Date;
import java.util.List;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * The list shape on phones depends on mainOrden and dataSource. With mainOrden set it is map card,
 * header or "no jobs" header, then one row per order. Without mainOrden it is header then rows, or
 * only the empty view. Example: mainOrden set and 3 orders gives 5 items, and the row at position
 * 4 shows dataSource index 2.
 */
public class ListWorkOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These view type ids are the only values getItemViewType returns, and each one is
     * reinterpreted in onCreateViewHolder according to mainOrden and dataSource.
     */
    private static final int VIEW_TYPE_TOP = 0;
    private static final int HERADER = 1;
    private static final int VIEW_TYPE_ORDER = 2;
    /**
     * Order shown in the map card; when null the whole list moves up one position and every row
     * offset changes from 2 to 1.
     */
    private WorkOrderSummary mainOrden;
    /**
     * Held by reference, so reload and add change the caller's list as well.
     */
    protected List<WorkOrderSummary> dataSource;
    private ClickListener clickListener;
    public Context context;
    /**
     * Direction flag appended as dirflg to the maps directions URL; set as a side effect of
     * findVehiculeType while the map card is bound, then read by openWaze when the button is
     * tapped.
     */
    private String directionModes;
    /**
     * Read from VehicleTypes here and re-read in findVehiculeType and openWaze, so a change of
     * vehicle is seen on the next bind or tap.
     */
    private String transportMode;
    /**
     * Chooses between the osmdroid MapView and the static map image loaded into a WebView for the
     * map card.
     */
    private boolean isOpenStreetMap;

    /**
     * The context must be a DrawerMainActivity, because every click handler casts it to that type
     * to open the order detail.
     */
    public ListWorkOrderAdapter(Context ctx, List<WorkOrderSummary> dataSource, WorkOrderSummary mainOrden) {
        this.context = ctx;
        this.dataSource = dataSource;
        this.mainOrden = mainOrden;
        transportMode = VehicleTypes.getInstance().getTransportMode();
        // providers 1 and 2 are rendered with osmdroid
        int mapsProvider = AppUtils.getMapsProvider();
        if (mapsProvider == 1 || mapsProvider == 2) {
            isOpenStreetMap=true;
        }
    }


    /**
     * Refreshes the list in place by clearing the stored list and copying the new items into it.
     * If the adapter's own list is passed in, clear() empties it before addAll runs and the list
     * ends up empty. The stored list must not be null here.
     */
    public void reload(List<WorkOrderSummary> dataSource, WorkOrderSummary mainOrden) {
        this.dataSource.clear();
        this.dataSource.addAll(dataSource);
        this.mainOrden = mainOrden;
        notifyDataSetChanged();
    }

    /**
     * A null dataSource counts as zero orders, so getItemCount works before any list has been set.
     */
    private int countDatasource() {
        if (dataSource == null) {
            return 0;
        } else {
            return dataSource.size();
        }
    }

    /**
     * Builds a holder for one of the three position-based types. The layout for a type depends on
     * state: type 0 is the map card when mainOrden exists, otherwise the header or, with no
     * orders, the empty view. Type 1 is the header or "not job" header when mainOrden exists,
     * otherwise already the first order row. On tablets every order holder wraps a single grid
     * view built by getCellGridView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        int layoutResourceId;
        View view;
        switch (viewType) {
            case VIEW_TYPE_TOP:
                if (mainOrden != null) {
                    view = LayoutInflater.from(context).inflate(R.layout.fragment_list_wos_item_cujob, viewGroup, false);
                    return new ViewHolderMap(view);
                } else if (dataSource != null && !dataSource.isEmpty()) {
                    view = LayoutInflater.from(context).inflate(R.layout.header_list, viewGroup, false);
                    return new ViewHolderHeader(view);
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.empty_view_orders, viewGroup, false);
                    return new ViewHolderEmptyView(view);
                }

            // With no main order, position 1 is the first order, so it gets an order holder, just
            // like VIEW_TYPE_ORDER.
            case HERADER:
                if (mainOrden != null) {
                    if (dataSource != null && !dataSource.isEmpty()) {
                        view = LayoutInflater.from(context).inflate(R.layout.header_list, viewGroup, false);
                        return new ViewHolderHeader(view);
                    } else {
                        view = LayoutInflater.from(context).inflate(R.layout.header_not_job, viewGroup, false);
                        return new ViewHolderNotJobs(view);
                    }
                } else {
                    // On a tablet the holder at this position is the grid cell holding every
                    // order, which matches getItemCount returning 2 in this case.
                    if (AppUtils.isTablet(context)) {
                        view = getCellGridView(viewGroup);
                    } else {
                        layoutResourceId = R.layout.workorder_list_item;
                        view = LayoutInflater.from(context).inflate(layoutResourceId, viewGroup, false);

                    }
                    return new ViewHolder(view);
                }


            case VIEW_TYPE_ORDER:
                if (AppUtils.isTablet(context)) {
                    view = getCellGridView(viewGroup);
                } else {
                    layoutResourceId = R.layout.workorder_list_item;
                    view = LayoutInflater.from(context).inflate(layoutResourceId, viewGroup, false);
                }
                return new ViewHolder(view);
            // getItemViewType only yields 0, 1 or 2, so this branch is not reached.
            default:
                return null;
        }
    }

    /**
     * Fills the holder by its class, not by its position. ViewHolderMap shows mainOrden, a phone
     * ViewHolder shows one order picked by position offset, and ViewHolderEmptyView shows a
     * loading or no-jobs text. Header holders are left as inflated. On tablets the grid was
     * already filled when it was created, so the ViewHolder branch does nothing.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolderMap) {

            // Any exception in binding the map card is logged at debug level and swallowed, which
            // leaves the card partly filled instead of crashing the list.
            try {
                ((ViewHolderMap) holder).imageStatus.setImageResource(getImage(mainOrden.getStatus()));
                // Only an exact empty string hides the company line; any other value, including
                // null, keeps it visible.
                if (!"".equals(mainOrden.getCompany())) {
                    ((ViewHolderMap) holder).company.setVisibility(View.VISIBLE);
                    ((ViewHolderMap) holder).company.setText(mainOrden.getCompany());
                } else {
                    ((ViewHolderMap) holder).company.setVisibility(View.GONE);
                }

                // Appends the unique number in parentheses only when it is present, e.g. client
                // "ACME" with number "77" shows "ACME (77)".
                String numeberOrder = "";
                if (mainOrden.getNumberUnique() != null && !"".equals(mainOrden.getNumberUnique())) {
                    numeberOrder = " (" + mainOrden.getNumberUnique() + ")";
                }

                String infoCLient = mainOrden.getClient() + numeberOrder;
                ((ViewHolderMap) holder).client.setText(infoCLient);
                ((ViewHolderMap) holder).idWO.setText(mainOrden.getServiceName() + " - N. " + mainOrden.getTicket());
                ((ViewHolderMap) holder).address.setText(mainOrden.getAddress());
                // The origin and destination labels appear together with a destination. Without a
                // destination they are hidden, and the address gets its margins reset to 16dp at
                // the sides, 5dp on top and 0dp at the bottom.
                if (mainOrden.getAddressDestination() != null && !mainOrden.getAddressDestination().isEmpty()) {
                    ((ViewHolderMap) holder).addressDestination.setVisibility(View.VISIBLE);
                    ((ViewHolderMap) holder).lblOrigin.setVisibility(View.VISIBLE);
                    ((ViewHolderMap) holder).lblDestination.setVisibility(View.VISIBLE);
                    ((ViewHolderMap) holder).addressDestination.setText(mainOrden.getAddressDestination());
                } else {
                    ((ViewHolderMap) holder).addressDestination.setVisibility(View.GONE);
                    ((ViewHolderMap) holder).lblOrigin.setVisibility(View.GONE);
                    ((ViewHolderMap) holder).lblDestination.setVisibility(View.GONE);
                    AppUtils.setMargins(((ViewHolderMap) holder).address, AppUtils.getPixelsFromDPs(context, 16), AppUtils.getPixelsFromDPs(context, 05), AppUtils.getPixelsFromDPs(context, 16), AppUtils.getPixelsFromDPs(context, 00));
                }

                // An emergency flag or priority 1 wins over priority 2. Every other case sets a
                // transparent image so a recycled view does not keep a previous icon.
                if (mainOrden.getIsEmergency() == 1 || mainOrden.getPriority() == 1) {
                    ((ViewHolderMap) holder).imagePriority.setImageResource(R.drawable.ic_emergency);
                } else if (mainOrden.getPriority() == 2) {
                    ((ViewHolderMap) holder).imagePriority.setImageResource(R.drawable.ic_priority);
                } else {
                    ((ViewHolderMap) holder).imagePriority.setImageResource(R.drawable.transparent);
                }

                // Picks the card title: the current-job text when DateUtils.isForToToday accepts
                // the start date, otherwise the next-job text.
                boolean validateDate = DateUtils.isForToToday(mainOrden.getStartDate());

                // Tablets use the lowercase title strings and show the address detail.
                // addressDetail is only looked up on tablets in ViewHolderMap, so this branch is
                // the only place it can be used.
                if (AppUtils.isTablet(context)) {
                    if (mainOrden.getAddressDetail() != null && !"".equals(mainOrden.getAddressDetail())) {
                        ((ViewHolderMap) holder).addressDetail.setVisibility(View.VISIBLE);
                        ((ViewHolderMap) holder).addressDetail.setText(String.valueOf(mainOrden.getAddressDetail()));
                    } else {
                        ((ViewHolderMap) holder).addressDetail.setVisibility(View.GONE);
                    }


                    if (validateDate) {
                        ((ViewHolderMap) holder).titleCurrentJob.setText(context.getResources().getString(R.string.title_current_jobs_lowercase));
                    } else {
                        ((ViewHolderMap) holder).titleCurrentJob.setText(context.getResources().getString(R.string.title_next_jobs_lowercase));
                    }


                } else {

                    if (validateDate) {
                        ((ViewHolderMap) holder).titleCurrentJob.setText(context.getResources().getString(R.string.titulo_current_jobs));
                    } else {
                        ((ViewHolderMap) holder).titleCurrentJob.setText(context.getResources().getString(R.string.title_next_jobs));
                    }
                }

                // Falls back to the not-available text when the start date is null or formats to
                // an empty string.
                if (mainOrden.getStartDate() != null && !DateUtils.dateForOrderList(mainOrden.getStartDate()).isEmpty()) {
                    ((ViewHolderMap) holder).timeWorCurrent.setText(DateUtils.dateForOrderList(mainOrden.getStartDate()));
                } else {
                    ((ViewHolderMap) holder).timeWorCurrent.setText(context.getResources().getString(R.string.not_available));
                }

                String creationDateText = DateUtils.getSimpleDateFormat().format(mainOrden.getCreationDate());

                ((ViewHolderMap) holder).dateCreation.setText(AppUtils.ucFirstCharacter(creationDateText));

                // The vehicle icon is resolved before the directions listener is attached, because
                // findVehiculeType also sets directionModes, which openWaze reads later.
                Drawable d = findVehiculeType();
                AppUtils.changeColorImage(((ViewHolderMap) holder).imageViewTransport);
                ((ViewHolderMap) holder).imageViewTransport.setImageDrawable(d);

                AppUtils.changeColorText(((ViewHolderMap) holder).btnDirections);
                ((ViewHolderMap) holder).btnDirections.setOnClickListener(view -> openWaze());

                // Rounded white background with a 10px corner radius, recoloured by AppUtils
                // before being set on the directions button container.
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(ContextCompat.getColor(context, R.color.White));
                gradientDrawable.setCornerRadius(10);
                GradientDrawable drawable = AppUtils.changeColorImage(gradientDrawable);
                ((ViewHolderMap) holder).relativeLayoutButton.setBackground(drawable);

                // The connectivity flag comes from shared preferences, not a live check, and only
                // the static map branch looks at it.
                boolean isConnected = SharedPreferencesEditor.getBoolean("isConnectedToNetwork");
                String key = "";
                String url;
                String channel;
                // The osmdroid map renders without the connectivity check, and the offline image
                // is always hidden in this branch.
                if (isOpenStreetMap) {
                    ((ViewHolderMap) holder).imageOffLine.setVisibility(View.GONE);
                    // Centres the map on the order's coordinates at zoom 17, with multi-touch
                    // gestures turned off and zoom buttons that fade out.
                    GeoPoint point = new GeoPoint(mainOrden.getLatitude(),mainOrden.getLongitude());
                    ((ViewHolderMap) holder).webMapOSM.setVisibility(View.VISIBLE);
                    ((ViewHolderMap) holder).webMapOSM.setTileSource(TileSourceFactory.MAPNIK);
                    ((ViewHolderMap) holder).webMapOSM.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT);
                    ((ViewHolderMap) holder).webMapOSM.setMultiTouchControls(false);
                    IMapController mapController = ((ViewHolderMap) holder).webMapOSM.getController();
                    mapController.setZoom(17.0);
                    mapController.setCenter(point);

                    // The location provider also listens to the network provider. The map's
                    // overlays are cleared before the location overlay and pin are added, so
                    // rebinding a recycled holder does not stack duplicate overlays.
                    GpsMyLocationProvider locationProvider = new GpsMyLocationProvider(context);
                    locationProvider.addLocationSource(LocationManager.NETWORK_PROVIDER);
                    ((ViewHolderMap) holder).webMapOSM.getOverlays().clear();
                    MyLocationNewOverlay myLocationNewOverlay = new MyLocationNewOverlay(locationProvider, ((ViewHolderMap) holder).webMapOSM);
                    ((ViewHolderMap) holder).webMapOSM.getOverlayManager().add(myLocationNewOverlay);
                    ((ViewHolderMap) holder).webMapOSM.invalidate();

                    // Bottom-centre anchoring puts the tip of the pin icon on the order's point
                    // instead of its centre.
                    MarkerOSM startMarker = new MarkerOSM(((ViewHolderMap) holder).webMapOSM);
                    startMarker.setPosition(point);
                    startMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
                    startMarker.setIcon(context.getResources().getDrawable(R.drawable.ic_pin));
                    ((ViewHolderMap) holder).webMapOSM.getOverlays().add(startMarker);
                    ((ViewHolderMap) holder).webMapOSM.invalidate();
                    // Each bind of the map card counts as one map use, so scrolling the card back
                    // into view can record another entry.
                    saveCallMap();
                } else {
                    // Without connectivity no URL is loaded and no usage is recorded; the offline
                    // image is shown and the pin is hidden.
                    if (isConnected ) {
                        ((ViewHolderMap) holder).imageOffLine.setVisibility(View.GONE);
                        ((ViewHolderMap) holder).contentMap.setVisibility(View.VISIBLE);
                        channel = AppUtils.getCahnnel(context);
                        // Reads the maps key from the application's manifest meta-data. If the
                        // lookup fails, key stays empty and the URL is still built and loaded with
                        // an empty key.
                        try {
                            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                            Bundle bundle = ai.metaData;
                            key = bundle.getString("com.google.android.maps.v2.API_KEY");
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.e("Exception", "Failed to load meta-data, NameNotFound: " + e.getMessage());
                        } catch (NullPointerException e) {
                            Log.e("Exception", "Failed to load meta-data, NullPointer: " + e.getMessage());
                        }
                        // Both sizes use zoom 15 and the order's coordinates; only the requested
                        // image size differs between tablet and phone.
                        if (AppUtils.isTablet(context)) {
                            url = "http://maps.googleapis.com/maps/api/staticmap?zoom=15&size=" + "390x3600" + "&center=" + mainOrden.getLatitude() + "," + mainOrden.getLongitude() + "&sensor=false&key=" + key + "&channel=" + channel;
                        } else {
                            url = "http://maps.googleapis.com/maps/api/staticmap?zoom=15&size=" + "390x100" + "&center=" + mainOrden.getLatitude() + "," + mainOrden.getLongitude() + "&sensor=false&key=" + key + "&channel=" + channel;
                        }
                        // The key is masked before logging, so the logged URL never contains it.
                        Log.i("cargandomapa", " ->  " + url.replace("&key=" + key, "&key=***"));
                        ((ViewHolderMap) holder).contentMap.loadUrl(url);
                        ((ViewHolderMap) holder).imagePicker.setVisibility(View.VISIBLE);
                        saveCallMap();
                    } else {
                        ((ViewHolderMap) holder).imageOffLine.setVisibility(View.VISIBLE);
                        ((ViewHolderMap) holder).imagePicker.setVisibility(View.GONE);
                    }
                }

                ((ViewHolderMap) holder).viewMap.setOnClickListener(view -> {
                    ((DrawerMainActivity) context).setIdWOSelected(mainOrden.getId());
                    ((DrawerMainActivity) context).changeToDetail();
                });

                ((ViewHolderMap) holder).relativeAddresMap.setOnClickListener(view -> {
                    // Marks the pressed row grey before opening the order detail through the
                    // hosting activity.
                    view.setBackgroundColor(context.getResources().getColor(R.color.light_grey_pressed));
                    ((DrawerMainActivity) context).setIdWOSelected(mainOrden.getId());
                    ((DrawerMainActivity) context).changeToDetail();
                });
            } catch (Exception ex) {
                // The exception is only logged, so a failing field leaves the card in whatever
                // state binding reached.
                Log.d("ListWorkOrderAdapter", String.valueOf(ex));
            }

        } else if (holder instanceof ViewHolder) {

            // On tablets this holder is the grid cell whose content was built in getCellGridView,
            // so nothing is bound here.
            if (!AppUtils.isTablet(context)) {
                int calculatePosition;

                // Converts the adapter position to a list index by skipping the top items. With a
                // main order the map card and header take positions 0 and 1, so position 2 is
                // index 0; without one only the header is skipped.
                if (mainOrden != null) {
                    calculatePosition = position - 2;
                } else {
                    calculatePosition = position - 1;
                }

                // Assumes the position lies within the order rows; getItemCount keeps position
                // minus offset below dataSource.size().
                WorkOrderSummary wosItem = dataSource.get(calculatePosition);

                if (wosItem.getAddressDestination() != null && !wosItem.getAddressDestination().isEmpty()) {
                    ((ViewHolder) holder).txtDestination.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).lblOrigin.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).lblDestination.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).txtDestination.setText(wosItem.getAddressDestination());
                } else {
                    ((ViewHolder) holder).txtDestination.setVisibility(View.GONE);
                    ((ViewHolder) holder).lblOrigin.setVisibility(View.GONE);
                    ((ViewHolder) holder).lblDestination.setVisibility(View.GONE);
                    AppUtils.setMargins(((ViewHolder) holder).address, AppUtils.getPixelsFromDPs(context, 16), AppUtils.getPixelsFromDPs(context, 05), AppUtils.getPixelsFromDPs(context, 16), AppUtils.getPixelsFromDPs(context, 00));
                }

                ((ViewHolder) holder).imageStatus.setImageResource(getImage(
                        wosItem.getStatus()));
                // Uses the not-available text when the start date formats to an empty string.
                if (((ViewHolder) holder).serviceDate != null && !DateUtils.dateForOrderList(wosItem.getStartDate()).isEmpty()) {
                    ((ViewHolder) holder).serviceDate.setText(DateUtils.dateForOrderList(wosItem.getStartDate()));
                } else {
                    ((ViewHolder) holder).serviceDate.setText(context.getResources().getString(R.string.not_available));
                }

                // As in the map card, only an exact empty string hides the company line.
                if (!"".equals(wosItem.getCompany())) {
                    ((ViewHolder) holder).company.setVisibility(View.VISIBLE);
                    ((ViewHolder) holder).company.setText(wosItem.getCompany());
                } else {
                    ((ViewHolder) holder).company.setVisibility(View.GONE);
                }

                String numeberOrder = "";
                if (wosItem.getNumberUnique() != null && !"".equals(wosItem.getNumberUnique())) {
                    numeberOrder = " (" + wosItem.getNumberUnique() + ")";
                }

                String infoCLient = wosItem.getClient() + numeberOrder;
                ((ViewHolder) holder).client.setText(infoCLient);
                ((ViewHolder) holder).idWO.setText(wosItem.getServiceName() + " - N. " + wosItem.getTicket());
                ((ViewHolder) holder).address.setText(wosItem.getAddress());
                // Resets the address margins on every bind, so a recycled row keeps the same
                // spacing whether or not it has a destination.
                AppUtils.setMargins(((ViewHolder) holder).address, AppUtils.getPixelsFromDPs(context, 16), AppUtils.getPixelsFromDPs(context, 05), AppUtils.getPixelsFromDPs(context, 16), AppUtils.getPixelsFromDPs(context, 00));

                // Same priority rule as the map card; the transparent fallback clears icons left
                // by a recycled row.
                if (wosItem.getIsEmergency() == 1 || wosItem.getPriority() == 1) {
                    ((ViewHolder) holder).imagePriority.setImageResource(R.drawable.ic_emergency);
                } else if (wosItem.getPriority() == 2) {
                    ((ViewHolder) holder).imagePriority.setImageResource(R.drawable.ic_priority);
                } else {
                    ((ViewHolder) holder).imagePriority.setImageResource(R.drawable.transparent);
                }
                ((ViewHolder) holder).creationDate.setText(
                        AppUtils.ucFirstCharacter(
                                DateUtils.getSimpleDateFormat().format(wosItem.getCreationDate())
                        )
                );
            }

        } else if (holder instanceof ViewHolderEmptyView) {

            // While the first synchronisation is still pending the empty view reads as loading;
            // after it, the same view reports that there are no jobs.
            boolean isFirtsSync = LastRequestPreferenceManager.getInstance(context).getFirstSync();
            if (isFirtsSync) {
                ((ViewHolderEmptyView) holder).titleNotJobs.setText(R.string.loading_worker);
            } else {
                ((ViewHolderEmptyView) holder).titleNotJobs.setText(R.string.msg_no_jobs);
            }
        }
    }

    /**
     * Records one static-map usage entry in LocalStorages, but only when the "LogConsuptionMaps"
     * preference is true. Module, functionality, API type and console are fixed values, the user
     * is the current specialist, and consolidated starts at 0. The date is the moment of the call.
     */
    private void saveCallMap() {

        boolean saveMap;
        saveMap = SharedPreferencesEditor.getBoolean("LogConsuptionMaps");

        if (saveMap) {
            AddConsumptionVO addConsumptionVO = new AddConsumptionVO();
            addConsumptionVO.setModuleName("Orden de Trabajo");
            addConsumptionVO.setModuleId(7L);
            addConsumptionVO.setFunctionalityName("Listado de ordenes");
            addConsumptionVO.setFunctionalityId(1L);
            addConsumptionVO.setApiTypeName("Mapas Estaticos Mobile SDK");
            addConsumptionVO.setApiTypeId(4L);
            addConsumptionVO.setConsoleTypeName("Mobile");
            addConsumptionVO.setConsoleTypeId(2L);
            addConsumptionVO.setUserId(DataUsers.getInstance().getIdSpecialist());
            addConsumptionVO.setConsolidated(0);
            addConsumptionVO.setValueSearch("");
            addConsumptionVO.setDate(new Date());
            LocalStorages.getInstance().add(addConsumptionVO);
        }
    }

    /**
     * The count must match the layout choices made in onCreateViewHolder for each position.
     */
    @Override
    public int getItemCount() {
        // Tablets count only the fixed items. With a main order it is map, header and grid (3), or
        // map and "not job" header (2). Without a main order it is header and grid (2), or only
        // the empty view (1).
        if (AppUtils.isTablet(context)) {
            // on tablets all other orders share a single grid cell
            boolean hasOrders = false;
            if (dataSource != null && !dataSource.isEmpty()) {
                hasOrders = true;
            }

            if (mainOrden != null) {
                return hasOrders ? 3 : 2;
            } else {
                if (hasOrders) {
                    return 2;
                } else {
                    return 1;
                }
            }
        }

        // On phones each order is its own item. Example: no main order and 4 orders gives header
        // plus 4 rows, 5 items; no main order and no orders gives the empty view alone.
        int sizeDataSet = countDatasource();
        if (mainOrden != null) {
            return sizeDataSet + 2;
        } else {
            if (sizeDataSet > 0) {
                return sizeDataSet + 1;
            } else {
                return 1;
            }
        }
    }


    /**
     * The type depends only on the position; onCreateViewHolder turns each type into a concrete
     * layout using mainOrden and dataSource.
     */
    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return VIEW_TYPE_TOP;
            case 1:
                return HERADER;
            default:
                return VIEW_TYPE_ORDER;
        }
    }

    /**
     * Opens navigation to mainOrden's coordinates. It uses the com.waze app only when that package
     * is installed and the mode is exactly "Car", otherwise the maps app via an explicit activity
     * with directionModes as the travel flag. If the chosen app cannot handle the intent, the
     * store page for it opens instead.
     */
    private void openWaze() {

        // Re-reads the mode at tap time, so a vehicle change after binding still affects which app
        // opens.
        transportMode = VehicleTypes.getInstance().getTransportMode();
        if (isAppInstalled("com.waze") && transportMode.equals("Car")) {
            try {
                String url = "waze://?ll=" + mainOrden.getLatitude() + "," + mainOrden.getLongitude() + "&navigate=yes";
                Log.v("Waze", url);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Intent intent = new
                        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                context.startActivity(intent);
            }
        } else {
            try {
                String url = "http://maps.google.com/maps?f=d&daddr=" + mainOrden.getLatitude() + "," + mainOrden.getLongitude() + "&dirflg=" + directionModes;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Targeting the maps activity explicitly skips the app chooser; if that activity
                // is absent, ActivityNotFoundException leads to the store fallback below.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
                context.startActivity(intent);
            }
        }

    }

    /**
     * Reports whether a package is installed by asking PackageManager for its info;
     * NameNotFoundException means it is absent.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean isInstalled;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * Maps the transport mode to an icon and a direction flag. Walking and Bike use "w", Car uses
     * "d", Transit uses "r", and any other mode falls back to the bus icon with "d". The
     * comparisons are exact and case-sensitive.
     */
    private Drawable findVehiculeType() {
        Drawable d;
        transportMode = VehicleTypes.getInstance().getTransportMode();
        if (transportMode.equals("Walking")) {
            d = context.getResources().getDrawable(R.drawable.ic_walking);
            directionModes = "w";
        } else if (transportMode.equals("Car")) {
            d = context.getResources().getDrawable(R.drawable.ic_car);
            directionModes = "d";
        } else if (transportMode.equals("Bike")) {
            d = context.getResources().getDrawable(R.drawable.ic_bicycle);
            directionModes = "w";
        } else if (transportMode.equals("Transit")) {
            d = context.getResources().getDrawable(R.drawable.ic_bus);
            directionModes = "r";
        } else {
            d = context.getResources().getDrawable(R.drawable.ic_bus);
            directionModes = "d";
        }


        // Shrinks the icon bounds to half its intrinsic size, e.g. a 48x48 drawable gets bounds
        // 24x24; the casts to int truncate odd halves, so 25 becomes 12.
        double factor = .5;
        double valueHeiht = (d.getIntrinsicHeight() * factor);
        double valueWidth = (d.getIntrinsicWidth() * factor);

        d.setBounds(0, 0, (int) valueWidth, (int) valueHeiht);
        return d;
    }

    /**
     * Appends without any notify call, so RecyclerView sees the new item only after a later
     * notification such as reload.
     */
    public void add(WorkOrderSummary data) {
        dataSource.add(data);
    }

    /**
     * Holder for one order row on phones and for the whole order grid on tablets. In both cases a
     * tap on the item view itself is handled by onClick.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView serviceDate;
        private final TextView creationDate;
        private final ImageView imageStatus;
        private final TextView company;
        private final TextView client;
        private final TextView idWO;
        private final ImageView imagePriority;
        private final TextView address;
        private final TextView txtDestination;
        private final TextView lblOrigin;
        private final TextView lblDestination;


        /**
         * Registers itself as the item's click listener before looking up the row's views.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            serviceDate = itemView.findViewById(R.id.txtTime);
            creationDate = itemView.findViewById(R.id.txtCreationDateList);
            imageStatus = itemView.findViewById(R.id.img_logoStatus);
            company = itemView.findViewById(R.id.txtCompany);
            client = itemView.findViewById(R.id.txtClient);
            idWO = itemView.findViewById(R.id.txtOrdenNumber);
            lblDestination = itemView.findViewById(R.id.lblDestination);
            lblOrigin = itemView.findViewById(R.id.lblOrigin);
            txtDestination = itemView.findViewById(R.id.txtDestination);
            address = itemView.findViewById(R.id.txtDirection);
            imagePriority = itemView.findViewById(R.id.img_logoPriority);
        }

        /**
         * Maps the tapped position back to an order with the same offset as binding (minus 2 with
         * a main order, minus 1 without). It greys the row and asks the hosting DrawerMainActivity
         * to show that order's detail. Nothing happens when the list is empty.
         */
        @Override
        public void onClick(View view) {
            if (!dataSource.isEmpty()) {
                view.setBackgroundColor(context.getResources().getColor(R.color.light_grey_pressed));
                WorkOrderSummary clickedOrder;

                if (mainOrden != null) {
                    clickedOrder = dataSource.get(getLayoutPosition() - 2);
                } else {
                    clickedOrder = dataSource.get(getLayoutPosition() - 1);
                }

                ((DrawerMainActivity) context).setIdWOSelected(clickedOrder.getId());
                ((DrawerMainActivity) context).changeToDetail();
            }
        }
    }

    /**
     * Shown when there is neither a main order nor other orders; taps are forwarded to the
     * registered ClickListener.
     */
    class ViewHolderEmptyView extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView titleNotJobs;

        ViewHolderEmptyView(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleNotJobs = itemView.findViewById(R.id.txt_no_wow_txt);
        }


        /**
         * setClickListener must have been called before the empty view can be tapped, because
         * clickListener is used here without a null check.
         */
        @Override
        public void onClick(View view) {
            clickListener.listenerTouchViewNotOrders(view);
        }
    }

    /**
     * Holds every view of the main-order card, including both map renderers; onBindViewHolder
     * picks one of them based on isOpenStreetMap.
     */
    public static class ViewHolderMap extends RecyclerView.ViewHolder {
        private final TextView timeWorCurrent;
        private final TextView dateCreation;
        private final TextView titleCurrentJob;
        private final Button btnDirections;
        private final ImageView imageViewTransport;
        private final WebView contentMap;
        private final ImageView imagePicker;
        private final ImageView imageOffLine;
        private final ImageView imageStatus;
        private final TextView company;
        private final TextView client;
        private final TextView idWO;
        private final TextView address;
        private final TextView addressDestination;
        private final TextView lblOrigin;
        private final TextView lblDestination;
        private final ImageView imagePriority;
        private final RelativeLayout relativeLayoutButton;
        private final RelativeLayout relativeAddresMap;
        /**
         * Not final because it is only looked up on tablets; on phones it stays null, and only the
         * tablet branch of binding touches it.
         */
        private TextView addressDetail;
        private final View viewMap;
        private final MapView webMapOSM;

        ViewHolderMap(View v) {
            super(v);
            timeWorCurrent = v.findViewById(R.id.txtCurrentHour);
            dateCreation = v.findViewById(R.id.txtCreationDate);
            titleCurrentJob = v.findViewById(R.id.txtCurrentJob);
            btnDirections = v.findViewById(R.id.btnDirections);
            imageViewTransport = v.findViewById(R.id.imgVehicle);
            // Uses the application context to decide on tablet layout, since the holder has no
            // adapter context in this static class.
            if (AppUtils.isTablet(FieldServiceApplication.getAppContext())) {
                addressDetail = v.findViewById(R.id.txtAdressDetail);
            }
            contentMap = v.findViewById(R.id.webMap);
            imagePicker = v.findViewById(R.id.picker);
            imageOffLine = v.findViewById(R.id.imageoffline);
            imageStatus = v.findViewById(R.id.img_logoStatus);
            company = v.findViewById(R.id.txtCompany);
            client = v.findViewById(R.id.txtClient);
            idWO = v.findViewById(R.id.txtOrdenNumber);
            address = v.findViewById(R.id.txtDirection);
            addressDestination = v.findViewById(R.id.txtDestination);
            lblOrigin = v.findViewById(R.id.lblOrigin);
            lblDestination = v.findViewById(R.id.lblDestination);
            imagePriority = v.findViewById(R.id.img_logoPriority);
            relativeLayoutButton = v.findViewById(R.id.relativeButton);
            relativeAddresMap = v.findViewById(R.id.relativeAddres);
            viewMap = v.findViewById(R.id.viewMap);
            webMapOSM = v.findViewById(R.id.webMapOSM);

        }
    }

    /**
     * Header shown when a main order exists but no other orders do; its layout needs no binding.
     */
    private static class ViewHolderNotJobs extends RecyclerView.ViewHolder {

        ViewHolderNotJobs(View itemView) {
            super(itemView);
        }
    }

    /**
     * Header placed above the other orders; title is looked up but never set by this adapter.
     */
    private static class ViewHolderHeader extends RecyclerView.ViewHolder {

        public final TextView title;

        ViewHolderHeader(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.txt_title_other);
        }
    }

    /**
     * Returns ic_close when WorkFlowUtils.validateStateOrderCloseCancel accepts the state's name,
     * otherwise ic_open; the state must not be null.
     */
    private int getImage(State state) {
        return WorkFlowUtils.validateStateOrderCloseCancel(state.getName()) ? R.drawable.ic_close : R.drawable.ic_open;
    }


    /**
     * Builds the tablet grid at creation time by filling a table from the current dataSource, two
     * order cells per row. Binding does not rebuild it.
     */
    private View getCellGridView(ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View convertView = inflater.inflate(R.layout.cell_grid_jobs_others, viewGroup, false);
        TableLayout tableLayout = convertView.findViewById(R.id.tblOthers);
        tableLayout.setWeightSum(2);
        // two orders per table row
        for (int i = 0; i < dataSource.size(); i++) {
            TableRow tableRow = new TableRow(context);
            TableLayout.LayoutParams layoutRow =
                    new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            TableRow.LayoutParams layoutCell =
                    new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

            tableRow.setLayoutParams(layoutCell);

            // Example with 5 orders: i=0 adds orders 0 and 1, then i=2 adds 2 and 3, then i=4
            // finds no partner and adds order 4 alone, giving rows [0,1], [2,3], [4]. With one
            // order the first row holds a single cell.
            if (i == 0) {
                tableRow.addView(getView(i));
                if (dataSource.size() > 1) {
                    tableRow.addView(getView(i + 1));
                    i++;
                }
            } else {
                if (i + 1 < dataSource.size()) {
                    tableRow.addView(getView(i));
                    tableRow.addView(getView(i + 1));
                    i++;
                } else {
                    tableRow.addView(getView(i));
                }
            }
            tableLayout.addView(tableRow, layoutRow);
        }

        return convertView;
    }

    /**
     * Inflates and fills a standalone cell for the order at the given index, sized to half the
     * available width so two cells fit in a table row. The cell carries its own click listener
     * that opens that order's detail.
     */
    public View getView(int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutResource = R.layout.workorder_list_item;

        View newView = inflater.inflate(layoutResource, null, false);


        // The cast applies to the dimension before multiplying, so a 16.5px margin gives 16*4 =
        // 64.
        int margin = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin) * 4;

        RelativeLayout relativeLayout = newView.findViewById(R.id.relativeMarker);
        // Width comes from the first value of AppUtils.getMetricsFromDisplay(). For example, 1200
        // minus a 64px margin leaves 1136, and each cell is set to 568.
        int width = AppUtils.getMetricsFromDisplay()[0] - margin;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        layoutParams.width = width / 2;
        relativeLayout.setLayoutParams(layoutParams);

        TextView serviceDate = newView.findViewById(R.id.txtTime);
        ImageView imageStatus = newView.findViewById(R.id.img_logoStatus);
        TextView company = newView.findViewById(R.id.txtCompany);
        TextView creationDate = newView.findViewById(R.id.txtCreationDateList);
        TextView client = newView.findViewById(R.id.txtClient);
        TextView idWO = newView.findViewById(R.id.txtOrdenNumber);
        TextView address = newView.findViewById(R.id.txtDirection);
        TextView lblOrigin = newView.findViewById(R.id.lblOrigin);
        TextView lblDestination = newView.findViewById(R.id.lblDestination);
        TextView txtDestination = newView.findViewById(R.id.txtDestination);
        ImageView imagePriority = newView.findViewById(R.id.img_logoPriority);

        // The index comes straight from the grid loop, so there is no header offset here.
        WorkOrderSummary wosItem = dataSource.get(position);


        if (wosItem.getAddressDestination() != null && !wosItem.getAddressDestination().isEmpty()) {
            txtDestination.setVisibility(View.VISIBLE);
            lblOrigin.setVisibility(View.VISIBLE);
            lblDestination.setVisibility(View.VISIBLE);
            txtDestination.setText(wosItem.getAddressDestination());
        } else {
            txtDestination.setVisibility(View.GONE);
            lblOrigin.setVisibility(View.GONE);
            lblDestination.setVisibility(View.GONE);
        }

        // Falls back to the not-available text when the start date formats to an empty string.
        imageStatus.setImageResource(getImage(wosItem.getStatus()));
        if (serviceDate != null && !DateUtils.dateForOrderList(wosItem.getStartDate()).isEmpty()) {
            serviceDate.setText(DateUtils.dateForOrderList(wosItem.getStartDate()));
        } else {
            serviceDate.setText(context.getResources().getString(R.string.not_available));
        }

        // Unlike the row holders, the grid cell hides the company line for null as well as empty
        // values.
        if (wosItem.getCompany() != null && !wosItem.getCompany().isEmpty()) {
            company.setText(wosItem.getCompany());
            company.setVisibility(View.VISIBLE);
        } else {
            company.setVisibility(View.GONE);
        }

        // Grid cells show the contact, while phone rows and the map card show the client with its
        // unique number.
        client.setText(wosItem.getContact());

        // Moves the first visible text under the address block. The company line goes there when
        // shown, otherwise the service line, and each is placed below the destination when it is
        // visible or below the address when it is not.
        if (company.getVisibility() == TextView.GONE) {
            if (txtDestination.getVisibility() == TextView.VISIBLE) {
                AppUtils.setLayoutBelow(idWO, R.id.txtDestination);
            } else {
                AppUtils.setLayoutBelow(idWO, R.id.txtDirection);
            }

        } else {
            if (txtDestination.getVisibility() == TextView.VISIBLE) {
                AppUtils.setLayoutBelow(company, R.id.txtDestination);
            } else {
                AppUtils.setLayoutBelow(company, R.id.txtDirection);
            }
            AppUtils.setMargins(company, AppUtils.getPixelsFromDPs(context, 10), AppUtils.getPixelsFromDPs(context, 05), AppUtils.getPixelsFromDPs(context, 10), AppUtils.getPixelsFromDPs(context, 00));
        }

        // Grid cells use " N. " without the dash used in phone rows and the map card, and 10dp
        // side margins instead of 16dp.
        idWO.setText(wosItem.getServiceName() + " N. " + wosItem.getTicket());
        AppUtils.setMargins(idWO, AppUtils.getPixelsFromDPs(context, 10), AppUtils.getPixelsFromDPs(context, 05), AppUtils.getPixelsFromDPs(context, 10), AppUtils.getPixelsFromDPs(context, 00));


        address.setText(wosItem.getAddress());
        AppUtils.setMargins(address, AppUtils.getPixelsFromDPs(context, 10), AppUtils.getPixelsFromDPs(context, 05), AppUtils.getPixelsFromDPs(context, 10), AppUtils.getPixelsFromDPs(context, 00));

        // Same priority rule as the other holders: emergency or priority 1 first, then priority 2,
        // otherwise a transparent image.
        if (wosItem.getIsEmergency() == 1 || wosItem.getPriority() == 1) {
            imagePriority.setImageResource(R.drawable.ic_emergency);
        } else if (wosItem.getPriority() == 2) {
            imagePriority.setImageResource(R.drawable.ic_priority);
        } else {
            imagePriority.setImageResource(R.drawable.transparent);
        }
        creationDate.setText(
                AppUtils.ucFirstCharacter(
                        DateUtils.getSimpleDateFormat().format(wosItem.getCreationDate())
                )
        );

        // The lambda captures this cell's order directly, so a tap opens the right order without
        // any position arithmetic.
        newView.setOnClickListener(view -> {
            ((DrawerMainActivity) context).setIdWOSelected(wosItem.getId());
            ((DrawerMainActivity) context).changeToDetail();
        });

        return newView;
    }

    /**
     * Registers the callback used by the empty view; it must be set before the empty view can be
     * tapped.
     */
    public void setClickListener(ClickListener callback) {
        clickListener = callback;
    }

    /**
     * Callback to the screen when the user taps the empty view shown when there are no orders.
     */
    public interface ClickListener {
        void listenerTouchViewNotOrders(View view);
    }

}
