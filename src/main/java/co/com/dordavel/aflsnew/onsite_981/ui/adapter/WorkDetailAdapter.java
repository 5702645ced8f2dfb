/*
 * Builds the fixed set of rows for a work-order detail list and wires the row controls back to the
 * hosting screen through the nested OnClickListener. getView maps each of 21 positions to a
 * builder that inflates a fresh row. The rows are filled from the WorkOrder, the current
 * StateMachineState and StateMachineTransition, and the counts passed to the constructor and the
 * setters. Row 0 stores its start-job button and help text in fields that updateBtnStartJobs later
 * writes to, so that row must be built, and the listener set, before setWorkOrder runs. A Handler
 * chain started while building row 6 recomputes the remaining attention time every minute and
 * redraws the list until stopTimer ends it.
 */
package co.com.dordavel.aflsnew.onsite_981.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.com.dordavel.aflsnew.onsite_981.FieldServiceApplication;
import co.com.dordavel.aflsnew.onsite_981.R;
import co.com.dordavel.aflsnew.onsite_981.businessrule.DataUsers;
import co.com.dordavel.aflsnew.onsite_981.businessrule.LocalStorages;
import co.com.dordavel.aflsnew.onsite_981.businessrule.StateMachineStates;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrderTaskFacade;
import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.entity.State;
import co.com.dordavel.aflsnew.onsite_981.entity.StateMachineState;
import co.com.dordavel.aflsnew.onsite_981.entity.StateMachineTransition;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrder;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrderTask;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrdersProduct;
import co.com.dordavel.aflsnew.onsite_981.remote.valuesobject.AddConsumptionVO;
import co.com.dordavel.aflsnew.onsite_981.ui.activity.InventoryDetailActivity;
import co.com.dordavel.aflsnew.onsite_981.util.AppUtils;
import co.com.dordavel.aflsnew.onsite_981.util.DateUtils;
import co.com.dordavel.aflsnew.onsite_981.util.MarkerOSM;
import co.com.dordavel.aflsnew.onsite_981.util.SharedPreferencesEditor;
import co.com.dordavel.aflsnew.onsite_981.util.WorkFlowUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;
import java.util.List;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * Exposes no backing items: rows are chosen purely by position, and callbacks reach the host
 * through the OnClickListener set with setOnClickListener.
 */
public class WorkDetailAdapter extends BaseAdapter {

    protected final Context context;
    /**
     * True only when AppUtils.getMapsProvider returns 1 or 2; it decides whether row 0 shows an
     * osmdroid MapView or a static map image loaded into a WebView.
     */
    private boolean isOpenStreetMap;
    /**
     * Replaced by a fresh copy from WorkOrders whenever rows 5 or 6 are built, so rows built
     * afterwards read the reloaded order.
     */
    protected WorkOrder workOrder;
    private List<WorkOrdersProduct> listPart;
    /**
     * Points at the help text of the row 0 view inflated most recently; updateBtnStartJobs writes
     * into it.
     */
    private TextView txtHelpDescription;
    /**
     * Rebound on each build of row 0; updateBtnStartJobs and enabledButton act on whichever row 0
     * view was inflated last.
     */
    protected Button btnStartJob;
    /**
     * Remaining attention time as text such as "1 h 30 m", written by updateTimeAttentionOrder and
     * shown by row 6.
     */
    private String orderTime;
    /**
     * Remaining attention time in seconds; row 6 paints its text red when this is zero or
     * negative.
     */
    private int time;
    /**
     * Shown as the bracketed count in the attachments row (position 15).
     */
    protected int attachments;
    /**
     * Drives how many product cells the parts row builds, and therefore how many entries of
     * listPart it indexes.
     */
    private int spareParts;
    /**
     * Shown as the bracketed count in the notes row (position 14).
     */
    private int comments;
    /**
     * Compared against "Car", "Walking", "Bike" and "Transit" to pick the vehicle icon and the
     * directions flag.
     */
    private String transportMode;
    private boolean existFile;
    private OnClickListener onChangedListener;
    /**
     * One-letter directions flag written by findVehiculeType and appended to the maps URL in
     * openWaze.
     */
    private String directionModes;
    /**
     * Keeps a single timer chain alive: startTimer only posts when this is false, and stopTimer
     * only removes callbacks when it is true.
     */
    private boolean isRunning;
    private StateMachineTransition stateMachineTransition;
    private StateMachineState stateMachineState;
    /**
     * Each flag switches a detail row title between grey and black text: additional fields (16),
     * CI configuration (13) and survey (20).
     */
    private boolean showAdditionalField, showCIUpdate, showSurvey;
    private Runnable mStatusChecker;
    private Handler mHandler;
    /**
     * Colour for the bracketed counts in the parts, notes, attachments and relations titles.
     */
    private int colorBranding;
    /**
     * Set true by updateBtnStartJobs when the next transition leads to an end state or to no known
     * state, and passed to the inventory screen.
     */
    private boolean isNextStateEnd;
    /**
     * Last row 0 view; obteinCellCurrent returns it, including when its IllegalStateException
     * handler fires part way through.
     */
    protected View convertView;

    /**
     * Only stores the inputs and reads configuration; no view is created until getView runs.
     */
    public WorkDetailAdapter(Context context, WorkOrder workOrder, List<WorkOrdersProduct> listPart, int comments, int spareParts,
                             int attachments, String transportMode, boolean existFile, StateMachineTransition stateMachineTransition,
                             StateMachineState stateMachineState, boolean showAdditionalField, boolean showSurvey, boolean showCIUpdate) {

        // Refreshes the running attention time every minute
        mStatusChecker = new Runnable() {
            @Override
            public void run() {
                // Recomputes time and orderTime and then calls notifyDataSetChanged, so each tick
                // rebuilds every visible row, including row 6.
                updateTimeJobAdapter();
                // Reposting from inside run keeps the refresh going every minute until stopTimer
                // clears isRunning or removes it. The isRunning guard in startTimer keeps only one
                // chain alive.
                if (isRunning) {
                    mHandler.postDelayed(mStatusChecker, 60000L);
                }
            }
        };

        this.context = context;
        this.workOrder = workOrder;
        this.listPart = listPart;
        this.comments = comments;
        this.spareParts = spareParts;
        this.attachments = attachments;
        this.transportMode = transportMode;
        this.existFile = existFile;
        this.stateMachineTransition = stateMachineTransition;
        this.stateMachineState = stateMachineState;
        this.showAdditionalField = showAdditionalField;
        this.showCIUpdate = showCIUpdate;
        this.showSurvey = showSurvey;
        // The no-argument Handler binds to the looper of the thread running the constructor, so
        // the adapter has to be built on the main thread for the minute ticks to touch views.
        mHandler = new Handler();

        // A stored value of 0 is taken as no configured colour and falls back to the green
        // resource colour.
        int colorConfig = SharedPreferencesEditor.getInt("colorImage");
        if (colorConfig == 0) {
            colorBranding = ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb);
        } else {
            colorBranding = colorConfig;
        }
        isNextStateEnd = false;
        // Any provider value other than 1 or 2 leaves isOpenStreetMap false, which selects the
        // WebView static map path.
        int numberMap = AppUtils.getMapsProvider();
        if (numberMap == 1 || numberMap == 2) {
            isOpenStreetMap = true;

        }
    }

    /**
     * The list always has 21 rows, matching cases 0 to 20 in getView.
     */
    @Override
    public int getCount() {
        return 21;
    }

    /**
     * No data objects back the rows, so lookups by item from the list get null.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every row reports the same id, 0.
     */
    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Ignores the recycled convertView and inflates a new row on every call. Section headers sit
     * at 1, 4, 7, 11 and 18, and the position alone decides which builder runs.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        switch (position) {
            case 0:
                view = obteinCellCurrent(parent);
                break;
            case 1:
                view = obteinsSeccionTitle(position, parent);
                break;
            case 2:
                view = obteinCellJobInformation(parent);
                break;
            case 3:
                view = obteinCellTask(parent);
                break;
            case 4:
                view = obteinsSeccionTitle(position, parent);
                break;
            case 5:
                view = obteinCellJobAtentionDay(parent);
                break;
            case 6:
                // Must run before the running-time row is inflated, because that row only reads
                // the time and orderTime fields this call fills; it may also start or stop the
                // minute timer.
                updateTimeAttentionOrder();
                view = obteinCellJobAtentionRunning(parent);
                break;
            case 7:
                view = obteinsSeccionTitle(position, parent);
                break;
            case 8:
                // The three boolean flags pick name (8), phone (9) and email (10) for the same
                // contact row layout.
                view = obteinCellContact(parent, false, false, true);
                break;
            case 9:
                view = obteinCellContact(parent, true, false, false);
                break;
            case 10:
                view = obteinCellContact(parent, false, true, false);
                break;
            case 11:
                view = obteinsSeccionTitle(position, parent);
                break;
            case 12:
                view = obteinsCellParts(parent);
                break;
            case 13:
                // Positions 13 to 16, 19 and 20 share obteinsCellDetail, which switches on the
                // position to pick the title.
                view = obteinsCellDetail(position, parent);
                break;
            case 14:
                view = obteinsCellDetail(position, parent);
                break;
            case 15:
                view = obteinsCellDetail(position, parent);
                break;
            case 16:
                view = obteinsCellDetail(position, parent);
                break;
            case 17:
                view = obteinsCellRelations(parent);
                break;
            case 18:
                view = obteinsSeccionTitle(position, parent);
                break;
            case 19:
                view = obteinsCellDetail(position, parent);
                break;
            case 20:
                view = obteinsCellDetail(position, parent);
                break;

            default:
                // Not reached while getCount returns 21.
                return null;
        }

        return view;

    }

    /**
     * Builds the header row: creation date, client, service and ticket, addresses, priority icon,
     * the start-job button, the route controls and a map. It also stores the button and help text
     * in fields for updateBtnStartJobs, and may log a map usage record through saveCallMap.
     */
    private View obteinCellCurrent(ViewGroup parent) {

        TextView txtCreationDate, txtClients, txtTime, lblOrigen, lblDestino, txtDirectionDestino, txtDirection, txtAdress, txtCompany, txtOrdenNumber;
        Button btnRoute;

        MarkerOSM startMarkerOSM;
        try {


            // Assigned to the field rather than a local, so the returned view is the one
            // updateBtnStartJobs and enabledButton act on.
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_order_detail_map_cell, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            txtCreationDate = (TextView) convertView.findViewById(R.id.txtCreationDateDetail);
            txtClients = (TextView) convertView.findViewById(R.id.txtClient);
            txtTime = (TextView) convertView.findViewById(R.id.txtTime);

            lblDestino = (TextView) convertView.findViewById(R.id.lblDestination);
            lblOrigen = (TextView) convertView.findViewById(R.id.lblOrigin);
            txtDirectionDestino = (TextView) convertView.findViewById(R.id.txtDirectionDestination);
            btnRoute = (Button) convertView.findViewById(R.id.btnViewRoute);

            txtDirection = (TextView) convertView.findViewById(R.id.txtDirection);
            txtAdress = (TextView) convertView.findViewById(R.id.txtAdressDetail);
            txtCompany = (TextView) convertView.findViewById(R.id.txtCompany);
            txtOrdenNumber = (TextView) convertView.findViewById(R.id.txtOrdenNumber);

            final ImageView imgLogo = (ImageView) convertView.findViewById(R.id.img_logoStatus);
            final ImageView imgLogoPriority = (ImageView) convertView.findViewById(R.id.img_logoPriority);
            final View mapView = convertView.findViewById(R.id.viewMap);
            final ImageView imgOffline = (ImageView) convertView.findViewById(R.id.imageoffline);

            final WebView webMap = (WebView) convertView.findViewById(R.id.webMap);

            final MapView webMapOSM = (MapView) convertView.findViewById(R.id.webMapOSM);

            txtHelpDescription = (TextView) convertView.findViewById(R.id.txt_help_description);
            final RelativeLayout mapContainer = (RelativeLayout) convertView.findViewById(R.id.mapOrder);
            btnStartJob = (Button) convertView.findViewById(R.id.btnStartJob);
            // A fresh row always starts enabled and branded; updateBtnStartJobs below then greys
            // it out when the order belongs to another specialist.
            enabledButton(true);
            boolean istablet = AppUtils.isTablet(context);
            Button btnRouteAndroid = null;
            RelativeLayout relativeButton = null;
            ImageView img = null;
            // The directions button, vehicle icon and their container are looked up only on
            // phones; on tablets they stay null and the block that styles them is skipped.
            if (!istablet) {
                btnRouteAndroid = (Button) convertView.findViewById(R.id.btnDirections);
                img = (ImageView) convertView.findViewById(R.id.imgVehicle);
                relativeButton = (RelativeLayout) convertView.findViewById(R.id.relativeButton);
            }


            if (workOrder != null) {
                if (workOrder.getState() != null) {
                    imgLogo.setImageResource(getImage(workOrder.getState()));
                }

            }

            // The tentative attention start is shown in the short list format from DateUtils.
            if (txtTime != null && workOrder != null) {
                txtTime.setText(DateUtils.dateForOrderList(workOrder.getTentativeAttentionStartDate()));
            }

            // Only an empty company string hides the label; a null company takes the else branch
            // and the label stays visible.
            if (workOrder != null && "".equals(workOrder.getClientCompany())) {
                txtCompany.setVisibility(View.GONE);
            } else {
                txtCompany.setVisibility(View.VISIBLE);
                txtCompany.setText(workOrder.getClientCompany());
            }

            // For unique number 123 this gives " (123)", so a client named X is shown as "X
            // (123)"; with no unique number the client name is shown alone.
            String numberId = " (" + workOrder.getNumberUnique() + ")";
            if (workOrder.getNumberUnique() == null) {
                numberId = "";
            }

            String clientName = workOrder.getClientName() + numberId;

            // The formatted creation date has its first character upper-cased by
            // AppUtils.ucFirstCharacter.
            txtCreationDate.setText(AppUtils.ucFirstCharacter(DateUtils.getSimpleDateFormat().format(workOrder.getCreationDate())));
            txtClients.setText(clientName);
            txtOrdenNumber.setText(workOrder.getServiceName() + " - N. " + workOrder.getTicketID());
            txtDirection.setText(workOrder.getAddress());

            // The address detail line is shown only when it is non-null and non-empty.
            if (workOrder.getAddressDetail() != null && !"".equals(workOrder.getAddressDetail())) {
                txtAdress.setVisibility(View.VISIBLE);
                txtAdress.setText(String.valueOf(workOrder.getAddressDetail()));
            } else {
                txtAdress.setVisibility(View.GONE);
            }

            // A non-empty destination shows the origin and destination labels and a white rounded
            // route button tinted by AppUtils. It also shifts the address margins, with different
            // values on tablets and phones.
            if (workOrder.getAddressDestination() != null && !workOrder.getAddressDestination().isEmpty()) {
                lblOrigen.setVisibility(View.VISIBLE);
                lblDestino.setVisibility(View.VISIBLE);
                txtDirectionDestino.setVisibility(View.VISIBLE);
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(ContextCompat.getColor(context, R.color.White));
                shape.setCornerRadius(10);
                shape = AppUtils.changeColorImage(shape);
                btnRoute.setBackground(shape);
                btnRoute.setVisibility(View.VISIBLE);
                btnRoute.setTextColor(ContextCompat.getColor(context, R.color.green_rgb));
                txtDirectionDestino.setText(workOrder.getAddressDestination());
                if (AppUtils.isTablet(context)) {
                    AppUtils.setMargins(txtDirection, AppUtils.getPixelsFromDPs(context, 5), AppUtils.getPixelsFromDPs(context, 10), AppUtils.getPixelsFromDPs(context, 0), AppUtils.getPixelsFromDPs(context, 0));
                } else {
                    AppUtils.setMargins(txtDirection, AppUtils.getPixelsFromDPs(context, 5), AppUtils.getPixelsFromDPs(context, 5), AppUtils.getPixelsFromDPs(context, 5), AppUtils.getPixelsFromDPs(context, 0));
                }


            } else {
                lblOrigen.setVisibility(View.GONE);
                lblDestino.setVisibility(View.GONE);
                txtDirectionDestino.setVisibility(View.GONE);
                btnRoute.setVisibility(View.GONE);
                if (AppUtils.isTablet(context)) {
                    AppUtils.setMargins(txtDirection, AppUtils.getPixelsFromDPs(context, 0), AppUtils.getPixelsFromDPs(context, 5), AppUtils.getPixelsFromDPs(context, 0), AppUtils.getPixelsFromDPs(context, 0));
                } else {
                    AppUtils.setMargins(txtDirection, AppUtils.getPixelsFromDPs(context, 16), AppUtils.getPixelsFromDPs(context, 5), AppUtils.getPixelsFromDPs(context, 10), AppUtils.getPixelsFromDPs(context, 0));
                }
            }
            // The route listener is attached only when the button is visible, which is only when a
            // destination address exists.
            if (btnRoute.getVisibility() == View.VISIBLE) {

                btnRoute.setOnClickListener(v -> {
                    // Origin and destination come from the order's own coordinates, not from the
                    // device location.
                    LatLng source = new LatLng(workOrder.getLatitude(), workOrder.getLongitude());
                    LatLng destination = new LatLng(workOrder.getLatitudDestination(), workOrder.getLongitudDestination());
                    AppUtils.openMaps(context, source, destination, null);
                });
            }

            // An emergency flag of 1 or priority 1 gives the emergency icon, priority 2 the
            // priority icon, and anything else a transparent image.
            if (workOrder.getIsEmergency() == 1 || workOrder.getPriority() == 1) {
                imgLogoPriority.setImageResource(R.drawable.ic_emergency);
            } else if (workOrder.getPriority() == 2) {
                imgLogoPriority.setImageResource(R.drawable.ic_priority);
            } else {
                imgLogoPriority.setImageResource(R.drawable.transparent);
            }


            // Has to follow the lookups above, because it writes into btnStartJob and
            // txtHelpDescription and may call the listener.
            updateBtnStartJobs();

            if (!istablet) {
                // findVehiculeType also sets directionModes, which openWaze reads when the
                // directions button is tapped, so this must run before any tap can happen.
                final Drawable drawableSelected = findVehiculeType();

                // Tints the vehicle ImageView with the branding colour before the drawable for the
                // transport mode is set.
                img = AppUtils.changeColorImage(img);
                img.setImageDrawable(drawableSelected);
                AppUtils.changeColorText(btnRouteAndroid);
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(ContextCompat.getColor(context, R.color.White));
                shape.setCornerRadius(10);
                shape = AppUtils.changeColorImage(shape);
                if (relativeButton != null) {
                    relativeButton.setBackground(shape);
                }
                if (btnRouteAndroid != null) {
                    btnRouteAndroid.setOnClickListener(view -> {

                        openWaze();

                    });
                }

            }

            // The stored connectivity flag is only consulted on the static-map path; the osmdroid
            // path ignores it.
            boolean hasConection = SharedPreferencesEditor.getBoolean("isConnectedToNetwork");
            // osmdroid path: the offline image stays hidden whatever the connectivity flag says,
            // and the map centres on the order at zoom 17.
            if (isOpenStreetMap) {
                imgOffline.setVisibility(View.GONE);

                GeoPoint startPoint = new GeoPoint(workOrder.getLatitude(), workOrder.getLongitude());
                webMapOSM.setVisibility(View.VISIBLE); //Enable map

                // MAPNIK is the standard OpenStreetMap tile source in osmdroid; zoom buttons fade
                // out, and pinch zoom is turned off so the map stays fixed inside the list row.
                webMapOSM.setTileSource(TileSourceFactory.MAPNIK);
                webMapOSM.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT);
                webMapOSM.setMultiTouchControls(false);

                IMapController myMapController = webMapOSM.getController();
                myMapController.setZoom(17.0);
                myMapController.setCenter(startPoint);

                // The location overlay draws the device position, and the network source is added
                // next to GPS.
                GpsMyLocationProvider provider = new GpsMyLocationProvider(context);
                provider.addLocationSource("network");

                MyLocationNewOverlay mLocationOverlay = new MyLocationNewOverlay(provider, webMapOSM);
                mLocationOverlay.enableMyLocation();

                webMapOSM.getOverlayManager().add(mLocationOverlay);
                webMapOSM.invalidate();

                startMarkerOSM = new MarkerOSM(webMapOSM);
                startMarkerOSM.setPosition(startPoint);
                // An anchor of (0.5, 1.0) puts the bottom centre of the pin icon, its tip, on the
                // order coordinates.
                startMarkerOSM.setAnchor(0.5F, 1.0F);
                startMarkerOSM.setIcon(context.getResources().getDrawable(R.drawable.ic_pin));
                webMapOSM.getOverlays().add(startMarkerOSM);

                webMapOSM.invalidate();
                // Each build of row 0 on a map path queues one usage record when logging is
                // switched on, so redraws from the minute timer add records too.
                saveCallMap();
            } else {

                // Web path: a static map image is loaded only when the connectivity flag is set;
                // otherwise only the offline image is shown and no usage is logged.
                if (hasConection) {
                    webMap.setVisibility(View.VISIBLE);
                    imgOffline.setVisibility(View.GONE);


                    String channel = AppUtils.getCahnnel(context);
                    String key = "";

                    try {
                        // The API key is read from the application manifest meta-data. If the
                        // package lookup fails or the meta-data bundle is absent, the error is
                        // logged and the key stays an empty string.
                        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                        key = appInfo.metaData.getString("com.google.android.maps.v2.API_KEY");
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e("Exception", "Failed to load meta-data, NameNotFound: " + e.getMessage());
                    } catch (NullPointerException e) {
                        Log.e("Exception", "Failed to load meta-data, NullPointer: " + e.getMessage());
                    }
                    if (AppUtils.isTablet(context)) {
                        // Tablets request a taller image than phones; both use zoom 15 centred on
                        // the order coordinates.
                        webMap.loadUrl("http://maps.googleapis.com/maps/api/staticmap?zoom=15&size=390x3600"
                                + "&center=" + workOrder.getLatitude() + "," + workOrder.getLongitude() + "&sensor=false&key=" + key + "&channel=" + channel);

                    } else {
                        webMap.loadUrl("http://maps.googleapis.com/maps/api/staticmap?zoom=15&size=390x130"
                                + "&center=" + workOrder.getLatitude() + "," + workOrder.getLongitude() + "&sensor=false&key=" + key + "&channel=" + channel);
                    }
                    // The status pin is a separate ImageView centred over the web map, because the
                    // static image URL carries no marker parameter.
                    ImageView imgMap = new ImageView(context);
                    imgMap.setImageDrawable(context.getResources().getDrawable(getImageMapByStatus(workOrder.getState())));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    imgMap.setLayoutParams(params);
                    mapContainer.addView(imgMap);
                    saveCallMap();
                } else {
                    imgOffline.setVisibility(View.VISIBLE);

                }
            }

            // Any tap on the map area is forwarded to callMapDetail, so the listener must be set
            // before this row is tapped.
            mapView.setOnClickListener(v -> {
                onChangedListener.callMapDetail();
            });

        } catch (IllegalStateException ex) {
            Log.d("WorkDetailAdapter", String.valueOf(ex));
        }
        return convertView;
    }

    /**
     * Queues a map usage record in LocalStorages only when the LogConsuptionMaps preference is
     * true. The module, functionality, API type and console names and ids are fixed values, with
     * the current specialist as user, consolidated set to 0 and the current time as date.
     */
    private void saveCallMap() {
        if (SharedPreferencesEditor.getBoolean("LogConsuptionMaps")) {
            AddConsumptionVO addConsumptionVO = new AddConsumptionVO();
            addConsumptionVO.setModuleName("Orden de Trabajo");
            addConsumptionVO.setModuleId(7L);
            addConsumptionVO.setFunctionalityName("Creacion/Actualizacion orden de trabajo");
            addConsumptionVO.setFunctionalityId(2L);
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
     * Styles and toggles the start-job button together: enabled uses the configured branding
     * colour, or the green resource when none is stored, while disabled uses a grey fill and grey
     * stroke.
     */
    private void enabledButton(boolean enabled) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(10);
        if (enabled) {

            int colorConfig = SharedPreferencesEditor.getInt("colorImage");
            if (colorConfig == 0) {
                shape.setColor(ContextCompat.getColor(FieldServiceApplication.getAppContext(), R.color.green_rgb));
            } else {
                shape.setColor(colorConfig);
            }
        } else {
            shape.setColor(context.getResources().getColor(R.color.grey));
            shape.setStroke(2, context.getResources().getColor(R.color.grey));

        }
        btnStartJob.setBackground(shape);
        btnStartJob.setEnabled(enabled);
    }

    /**
     * Chooses what the start-job button shows and does. Closed or cancelled orders hide both
     * button and help text. A state not marked for the specialist role hides the button, shows the
     * generic help message and asks the host to change its own state buttons. Otherwise the button
     * shows the transition name and fires changeToStart, or changeToClosed when the target state
     * is an end state or cannot be found.
     */
    private void updateBtnStartJobs() {

        long specialistId = DataUsers.getInstance().getIdSpecialist();
        if (WorkFlowUtils.validateStateOrderCloseCancel(workOrder.getState().getName())) {
            btnStartJob.setVisibility(View.GONE);
            txtHelpDescription.setVisibility(View.GONE);

        } else {

            // getIsRoleSpecialist() == 0 is read as the current state not being actionable by the
            // specialist; a null state skips this branch and shows the button.
            if (stateMachineState != null && stateMachineState.getIsRoleSpecialist() == 0) {
                btnStartJob.setVisibility(View.GONE);
                txtHelpDescription.setText(context.getResources().getString(R.string.message_help));
                onChangedListener.changeVisibilityBtnStates();

            } else {
                btnStartJob.setVisibility(View.VISIBLE);
                btnStartJob.setText((stateMachineTransition == null ? ""
                        : stateMachineTransition.getDisplayName()), TextView.BufferType.NORMAL);
                txtHelpDescription.setText(stateMachineState == null ? ""
                        : stateMachineState.getHelpDescription());

                String displayName = (stateMachineTransition == null ? ""
                        : stateMachineTransition.getDisplayName());
                // With no transition both the id and the target lookup fall back to 0, and the
                // display name to an empty string.
                long stateMachineId = (stateMachineTransition == null ? 0 : stateMachineTransition.getStateMachineTransitionId());
                StateMachineState targetState = StateMachineStates.getInstance().findById(
                        stateMachineTransition == null ? 0 : stateMachineTransition.getStateCatalogTargetId());

                // Example: a target state with getIsEnd() 0 wires changeToStart; a target with any
                // other value, or findById returning null, sets isNextStateEnd and wires
                // changeToClosed.
                if (targetState != null && targetState.getIsEnd() == 0) {


                    btnStartJob.setOnClickListener(v -> {
                        onChangedListener.changeToStart(stateMachineId, displayName);
                    });

                } else {
                    isNextStateEnd = true;
                    btnStartJob.setOnClickListener(v -> {
                        onChangedListener.changeToClosed(stateMachineId, displayName);

                    });
                }
            }
        }

        // Runs after all branches, so an order assigned to another specialist always ends with a
        // grey, disabled button, even when it is hidden.
        if (workOrder.getIdSpecialist() != specialistId) {
            enabledButton(false);
        }
    }

    /**
     * Only closed or cancelled states get the closed icon; every other state name gets the open
     * icon.
     */
    private int getImage(State type) {
        if (WorkFlowUtils.validateStateOrderCloseCancel(type.getName())) {
            return R.drawable.ic_close;
        } else {
            return R.drawable.ic_open;
        }
    }

    /**
     * Maps the transport mode to a vehicle icon and a directions flag. Car gives "d", Walking and
     * Bike give "w", Transit gives "r", and any other mode falls back to the bus icon with "d".
     * Bounds are set to half the intrinsic size, so a 48 by 48 icon gets 24 by 24 bounds.
     */
    private Drawable findVehiculeType() {
        Drawable imageDrawable;
        if (transportMode.equals("Car")) {

            imageDrawable = context.getResources().getDrawable(R.drawable.ic_car);
            directionModes = "d";

        } else if (transportMode.equals("Walking")) {

            imageDrawable = context.getResources().getDrawable(R.drawable.ic_walking);
            directionModes = "w";

        } else if (transportMode.equals("Bike")) {

            imageDrawable = context.getResources().getDrawable(R.drawable.ic_bicycle);
            directionModes = "w";

        } else if (transportMode.equals("Transit")) {

            imageDrawable = context.getResources().getDrawable(R.drawable.ic_bus);
            directionModes = "r";

        } else {

            imageDrawable = context.getResources().getDrawable(R.drawable.ic_bus);
            directionModes = "d";

        }
        double factor = 0.5;
        imageDrawable.setBounds(0, 0, (int) (imageDrawable.getIntrinsicWidth() * factor),
                (int) (imageDrawable.getIntrinsicHeight() * factor));
        return imageDrawable;
    }

    /**
     * Shows the order subject as title and its description cut to four lines with a trailing
     * ellipsis.
     */
    private View obteinCellJobInformation(ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(R.layout.fragment_order_detail_job_information_cell, parent, false);
        row.setLayoutParams(new AbsListView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        TextView txtTitle = (TextView) row.findViewById(R.id.txt_title_jobInformation);
        TextView txtDescription = (TextView) row.findViewById(R.id.txt_description_job_information);
        txtDescription.setMaxLines(4);
        txtDescription.setEllipsize(TextUtils.TruncateAt.END);
        txtTitle.setText(workOrder.getSubject());
        txtDescription.setText(workOrder.getDescription());

        return row;
    }

    /**
     * Builds the appointment row. The countdown seconds are computed first, from the order held
     * before the reload below. When a differing reschedule date exists, it fills the top pair in
     * pale grey and the tentative date moves to the second pair under the rescheduled label.
     * Otherwise the second pair and separator are hidden.
     */
    private View obteinCellJobAtentionDay(ViewGroup parent) {
        View convertViewSimple = LayoutInflater.from(context).inflate(R.layout.text_view_simple_list_1, parent, false);
        TextView origen = (TextView) convertViewSimple.findViewById(R.id.titleDateOrigin);
        TextView origenSubtitl = (TextView) convertViewSimple.findViewById(R.id.subtitleDateOrigin);
        TextView schedule = (TextView) convertViewSimple.findViewById(R.id.titleNewDate);
        TextView scheduleSubtittle = (TextView) convertViewSimple.findViewById(R.id.subtitleNewDate);
        TextView timeJob = (TextView) convertViewSimple.findViewById(R.id.timeOrder);
        TextView stateClient = (TextView) convertViewSimple.findViewById(R.id.stateClient);
        ImageView line = (ImageView) convertViewSimple.findViewById(R.id.imageSeparador);

        origenSubtitl.setText(context.getString(R.string.appointment_date));
        int timeOrder = calculateTimeForOrder(workOrder.getTentativeAttentionStartDate());
        if (!validScheduler(workOrder.getTentativeAttentionStartDate(), workOrder.getSchedulerAttentionStartDate())) {
            schedule.setVisibility(View.GONE);
            scheduleSubtittle.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            origen.setText(getTextForDate(workOrder.getTentativeAttentionStartDate()));
            origen.setTextColor(Color.BLACK);
            origenSubtitl.setTextColor(ContextCompat.getColor(context, R.color.color_b4b4b4));
        } else {
            schedule.setText(getTextForDate(workOrder.getTentativeAttentionStartDate()));
            scheduleSubtittle.setText(context.getString(R.string.rescheduled_date));
            origen.setText(getTextForDate(workOrder.getSchedulerAttentionStartDate()));
            origen.setTextColor(ContextCompat.getColor(context, R.color.color_cccccc));
            origenSubtitl.setTextColor(ContextCompat.getColor(context, R.color.color_cccccc));
            schedule.setTextColor(Color.BLACK);
            scheduleSubtittle.setTextColor(ContextCompat.getColor(context, R.color.color_b4b4b4));
        }

        try {
            // Reloads the order from WorkOrders by id and replaces the shared field, so later rows
            // and the timer read the stored copy.
            workOrder = WorkOrders.getInstance().get(workOrder.getId());

            // Once the order has a start date the client is shown as attended and the countdown is
            // hidden. In the else branch the start date is null, so the countdown text always uses
            // the late or to_start wording.
            if (workOrder.getStartDate() != null) {
                stateClient.setText(context.getString(R.string.attended_customer));
                timeJob.setVisibility(View.GONE);
            } else {
                timeJob.setVisibility(View.VISIBLE);

                String timeTatus = calculateTimeForOrder(timeOrder, workOrder.getStartDate() != null);
                // Zero or positive seconds mean the appointment is still ahead and the text is
                // green; negative means it has passed and the text is red.
                if (timeOrder >= 0) {
                    timeJob.setTextColor(Color.rgb(136, 196, 88));
                } else {
                    timeJob.setTextColor(Color.RED);
                }
                timeJob.setText(timeTatus);

                stateClient.setText(context.getString(R.string.unattended_customer));
            }


        } catch (Exception e) {
            // Any failure, including a failed reload, only prints the stack trace and the row is
            // returned as filled so far.
            e.printStackTrace();
        }

        return convertViewSimple;
    }


    /**
     * Today's dates use the today pattern; other dates use the other pattern with the first letter
     * capitalised. Afterwards the "p. m." and "a. m." markers that some locales produce are
     * replaced with PM and AM.
     */
    private String getTextForDate(Date date) {
        String dateText;

        if (DateUtils.isForToday(date)) {
            dateText = android.text.format.DateFormat.format(context.getString(R.string.date_format_atention_today), date).toString();
        } else {
            dateText = android.text.format.DateFormat.format(context.getString(R.string.date_format_atention_AM), date).toString();
            dateText = dateText.substring(0, 1).toUpperCase() + dateText.substring(1);
        }
        dateText = dateText.replace("p. m.", "PM");
        dateText = dateText.replace("a. m.", "AM");
        return dateText;
    }

    /**
     * Formats a signed number of seconds as days, hours and minutes plus a suffix. Example: -5400
     * gives 5400 seconds and 90 minutes, which is over 60, so 1 hour 30 minutes, followed by the
     * late text (or delayed when isOnGoing). Since the checks use "greater than", exactly 60
     * minutes stays "60 minutes" and exactly 24 hours stays "24 hours".
     */
    private String calculateTimeForOrder(int orderTime, boolean isOnGoing) {
        int minutes = 0, hours = 0, days = 0;
        int timeInSeconds = Math.abs(orderTime);
        StringBuilder time = new StringBuilder();
        minutes = timeInSeconds / 60;
        if (minutes > 60) {
            hours = minutes / 60;
            minutes = minutes % 60;
        }
        if (hours > 24) {
            days = hours / 24;
            hours = hours % 24;
        }
        // Parts equal to zero are dropped, so 2 days 0 hours 5 minutes prints only the days and
        // the minutes; at zero seconds the minutes part still prints as 0.
        if (days > 0) {
            time.append(getTimeDay(days));
            if (hours > 0) {
                time.append(" ").append(getTimeHour(hours));
            }
            if (minutes > 0) {
                time.append(" ").append(getTimeMinute(minutes));
            }
        } else if (hours > 0) {
            time.append(getTimeHour(hours));
            if (minutes > 0) {
                time.append(" ").append(getTimeMinute(minutes));
            }
        } else {
            time.append(getTimeMinute(minutes));
        }

        // Zero counts as ahead, so 0 seconds ends with to_start (or ahead when isOnGoing).
        if (orderTime < 0) {
            time.append(" ");
            if (isOnGoing) {
                time.append(context.getString(R.string.delayed));
            } else {
                time.append(context.getString(R.string.late));
            }
        } else {
            time.append(" ");
            if (isOnGoing) {
                time.append(context.getString(R.string.ahead));
            } else {
                time.append(context.getString(R.string.to_start));
            }
        }
        return time.toString();
    }

    /**
     * Uses the singular label only for exactly 1; every other count, including 0, takes the
     * plural.
     */
    private String getTimeDay(int days) {
        StringBuilder daysString = new StringBuilder();
        daysString.append(days).append(" ");
        if (days == 1) {
            daysString.append(context.getString(R.string.label_day));
        } else {
            daysString.append(context.getString(R.string.label_days));
        }
        return daysString.toString();
    }

    /**
     * Same singular-only-for-1 rule as getTimeDay, using the hour labels.
     */
    private String getTimeHour(int hours) {
        StringBuilder hoursString = new StringBuilder();
        hoursString.append(hours).append(" ");
        if (hours == 1) {
            hoursString.append(context.getString(R.string.label_hour));
        } else {
            hoursString.append(context.getString(R.string.label_Hours));
        }
        return hoursString.toString();
    }

    /**
     * Same singular-only-for-1 rule, using the minute labels.
     */
    private String getTimeMinute(int minutes) {
        StringBuilder minutesString = new StringBuilder();
        minutesString.append(minutes).append(" ");
        if (minutes == 1) {
            minutesString.append(context.getString(R.string.label_minute));
        } else {
            minutesString.append(context.getString(R.string.label_minutes));
        }
        return minutesString.toString();
    }

    /**
     * Returns seconds from a reference time to the given date: the order start date when set,
     * otherwise now. The result is positive when the date is later and negative when it is
     * earlier. Example: reference 10:00 and date 10:30 swap the two and give +1800, while date
     * 9:30 gives -1800.
     */
    private int calculateTimeForOrder(Date date) {
        int signo = 1;

        Date week;
        Date date2;
        if (workOrder.getStartDate() != null) {
            week = workOrder.getStartDate();
        } else {
            week = new Date();
        }
        date2 = date;
        if (week.compareTo(date2) == 0) {
            return 0;
        }
        // Arranges the two dates so secondDiff always gets the earlier one first, and carries the
        // direction in signo instead.
        if (week.compareTo(date2) > 0) {
            signo = -1;
        } else {
            Date temp = week;
            week = date2;
            date2 = temp;
        }
        int seconds = secondDiff(date2, week);
        return seconds * signo;
    }

    /**
     * True only when a scheduler date exists and is not equal to the attend date; with no
     * scheduler date the attend date is not looked at.
     */
    private boolean validScheduler(Date attendDate, Date schedulerDate) {
        boolean isValupdate = false;
        if (schedulerDate != null && attendDate.compareTo(schedulerDate) != 0) {
            isValupdate = true;
        }
        return isValupdate;
    }

    /**
     * Shows the orderTime text computed beforehand by updateTimeAttentionOrder, black while
     * seconds remain and red at zero or below.
     */
    private View obteinCellJobAtentionRunning(ViewGroup parent) {
        View convertViewSimple = LayoutInflater.from(context).inflate(R.layout.list_item_2, parent, false);

        TextView txtTitle = (TextView) convertViewSimple.findViewById(R.id.text_title);
        TextView txtsubTitle = (TextView) convertViewSimple.findViewById(R.id.text_subtitle);

        if (time > 0) {
            txtTitle.setTextColor(Color.BLACK);
        } else {
            txtTitle.setTextColor(Color.RED);
        }

        txtTitle.setText(orderTime);
        txtsubTitle.setText(context.getString(R.string.title_running_time));

        return convertViewSimple;
    }

    /**
     * Remaining time is the planned span from tentative start to tentative end minus the time
     * elapsed since the actual start. Example: a 7200 second plan started 1800 seconds ago leaves
     * 5400 seconds, which is 90 minutes, shown as "1 h 30 m". An order not yet started shows the
     * full planned span.
     */
    private void updateTimeAttentionOrder() {
        try {
            workOrder = WorkOrders.getInstance().get(workOrder.getId());

            Date runningTime = new Date();
            int diff = 0;
            if (workOrder.getStartDate() != null) {

                // A closed or cancelled order measures elapsed time up to its end date and stops
                // the timer; an open started order starts the timer.
                if (WorkFlowUtils.validateStateOrderCloseCancel(workOrder.getState().getName())) {
                    runningTime = workOrder.getEndDate();
                    stopTimer();
                } else {
                    // startTimer runs the checker at once, which calls back into this method;
                    // isRunning is already true by then, so the nested startTimer call does
                    // nothing.
                    startTimer();
                }
                diff = secondDiff(workOrder.getStartDate(), runningTime);
            }

            time = secondDiff(workOrder.getTentativeAttentionStartDate(), workOrder.getTentativeAttentionEndDate()) - diff;

            if (time > 0) {

                int hours = 0;
                int minute = (time / 60);

                // Only whole hours are split off, with no days, so 30 hours shows as "30 h 0 m";
                // exactly 60 minutes stays "0 h 60 m".
                if (minute > 60) {
                    hours = minute / 60;
                    minute = minute % 60;
                }
                orderTime = hours + " h " + minute + " m";
            } else {
                // Overrun or an empty plan shows zero and stops the per-minute refresh.
                orderTime = " 0 h 0 m";
                stopTimer();
            }

        } catch (Exception ex) {
            Log.d(WorkDetailAdapter.class.getSimpleName(), String.valueOf(ex));
        }
    }

    /**
     * Truncates both times to whole seconds before subtracting and narrows to int. A null on
     * either side gives 0, and an end before the start gives a negative value.
     */
    private static int secondDiff(Date startTime, Date endTime) {
        if (startTime != null && endTime != null) {
            long second = (endTime.getTime() / 1000) - (startTime.getTime() / 1000);
            return (int) second;
        } else {
            return 0;
        }

    }

    /**
     * The flags are tested in the order phone, email, name, and getView sets exactly one per call.
     * Phone and email fall back to the not_available text when null or empty; the name row uses
     * black text and a transparent icon.
     */
    private View obteinCellContact(ViewGroup parent, boolean phone, boolean email, boolean name) {
        View row = LayoutInflater.from(context).inflate(R.layout.fragment_order_detail_title_icon, parent, false);
        row.setLayoutParams(new AbsListView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        TextView txtTitle = (TextView) row.findViewById(R.id.txt_title);
        ImageView imgLogo = (ImageView) row.findViewById(R.id.img_logo_telephone);

        if (phone) {
            if (workOrder.getContactPhone() == null || workOrder.getContactPhone().isEmpty()) {

                txtTitle.setText(context.getResources().getString(R.string.not_available));
            } else {

                txtTitle.setText(workOrder.getContactPhone());

            }
            imgLogo.setImageResource(R.drawable.ic_phone);


        } else if (email) {

            if (workOrder.getContactEmail() == null || workOrder.getContactEmail().isEmpty()) {
                txtTitle.setText(context.getResources().getString(R.string.not_available));
            } else {
                txtTitle.setText(workOrder.getContactEmail());

            }
            imgLogo.setImageResource(R.drawable.ic_mail);

        } else if (name) {
            txtTitle.setText(workOrder.getContactName());
            txtTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
            imgLogo.setImageResource(android.R.color.transparent);
        }
        return row;

    }

    /**
     * Sets the header text for positions 1, 4, 7, 11 and 18; any other position keeps the layout's
     * default text.
     */
    private View obteinsSeccionTitle(int positions, ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(R.layout.header_list, parent, false);
        row.setLayoutParams(new AbsListView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView text_title = row.findViewById(R.id.txt_title_other);
        switch (positions) {
            case 1:
                text_title.setText(context.getString(R.string.title_section_job_information));
                break;
            case 4:

                text_title.setText(context.getString(R.string.title_APPOINTMENT_INFORMATION));
                break;

            case 7:
                text_title.setText(context.getString(R.string.title_section_contact));
                break;
            case 11:
                text_title.setText(context.getString(R.string.title_section_detail_upper));
                break;

            case 18:
                text_title.setText(context.getString(R.string.title_feedback));
                break;
        }
        return row;
    }

    /**
     * Builds the spare parts row, with the title followed by a coloured count and products laid
     * out two per table row. Tapping it opens InventoryDetailActivity, but only when the order
     * belongs to the current specialist.
     */
    private View obteinsCellParts(ViewGroup parent) {

        View row = LayoutInflater.from(context).inflate(R.layout.fragment_order_detail_title_subject, parent, false);
        row.setLayoutParams(new AbsListView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView txtTitle = (TextView) row.findViewById(R.id.txt_title);
        TableLayout layoutTable = (TableLayout) row.findViewById(R.id.tblParts);
        layoutTable.setWeightSum(2);
        RelativeLayout relativeSpareSrtCell = (RelativeLayout) row.findViewById(R.id.sparePartsCell);


        long specialistId = DataUsers.getInstance().getIdSpecialist();

        String countText = "(" + spareParts + ")";
        String title = context.getString(R.string.title_section_spare_parts);
        txtTitle.setText(title + " " + countText, TextView.BufferType.SPANNABLE);
        Spannable s = (Spannable) txtTitle.getText();
        // The span starts at the space after the title and runs over the bracketed count. Example:
        // a 10-character title with count "(3)" colours characters 10 to 13, that is " (3)".
        int start = title.length();
        int end = start + countText.length() + 1;
        s.setSpan(new ForegroundColorSpan(colorBranding), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (AppUtils.isTablet(context)) {
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }

        // Two products per table row
        for (int i = 0; i < spareParts; i++) {
            TableRow tableRow = new TableRow(context);
            TableRow.LayoutParams lp = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tableRow.setLayoutParams(lp);

            if (i == 0) {

                // listPart is indexed up to spareParts - 1, so setCounts must pass a list holding
                // at least spareParts products.
                TextView txtProduct1 = getView(i, listPart);
                tableRow.addView(txtProduct1);

                if (spareParts > 1) {
                    i++;
                    TextView txtProduct2 = getView(i, listPart);
                    tableRow.addView(txtProduct2);
                }

            } else if ((i + 1) < spareParts) {

                TextView txtProduct1 = getView(i, listPart);
                tableRow.addView(txtProduct1);
                i++;
                TextView txtProduct2 = getView(i, listPart);
                tableRow.addView(txtProduct2);

            } else {
                TextView txtProduct1 = getView(i, listPart);
                tableRow.addView(txtProduct1);

            }
            layoutTable.addView(tableRow, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        }

        if (workOrder.getIdSpecialist() == specialistId) {

            relativeSpareSrtCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, InventoryDetailActivity.class);
                    intent.putExtra("workOrderId", workOrder.getId());
                    intent.putExtra("isNextStateEnd", isNextStateEnd);
                    context.startActivity(intent);
                }
            });
        }

        return row;
    }


    /**
     * Builds one product cell: two-line ellipsised text with a tinted bullet at the start edge.
     * The relative drawable call is used only on API 17 and later, so older devices show no
     * bullet. Text is 14dp on tablets and 12dp on phones.
     */
    private TextView getView(int position, List<WorkOrdersProduct> list) {
        TextView txtView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_order_detail_gridview, null, false);
        txtView.setMaxLines(2);
        txtView.setEllipsize(TextUtils.TruncateAt.END);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_bullet);
        drawable = AppUtils.changeColorImage(drawable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            txtView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);

        }
        txtView.setGravity(Gravity.LEFT);
        txtView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        if (AppUtils.isTablet(context)) {
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        } else {
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }
        txtView.setText(list.get(position).getNameProduct());
        return txtView;
    }

    /**
     * Shows the tasks row, revealing the alert icon only when the first unfinished task is
     * attended by the current specialist.
     */
    private View obteinCellTask(ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(R.layout.cell_details_order_relations, parent, false);
        row.setLayoutParams(new AbsListView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView txtTitle = (TextView) row.findViewById(R.id.txt_title);
        ImageView imgLogoRelation = (ImageView) row.findViewById(R.id.img_warning);

        txtTitle.setText(context.getString(R.string.title_tasks));
        imgLogoRelation.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_alert_task));
        imgLogoRelation.setVisibility(View.GONE);

        if (validateOrderByAttendant()) {
            imgLogoRelation.setVisibility(View.VISIBLE);
        }
        return row;

    }

    /**
     * Takes the first task, in the facade's list order, whose attention end date is null. Returns
     * true only if that task's attendant id equals the logged-in specialist; later pending tasks
     * are not looked at, and no pending task gives false.
     */
    private boolean validateOrderByAttendant() {
        WorkOrderTask pendingTask = null;
        long specialistId = DataUsers.getInstance().getIdSpecialist();

        WorkOrderTaskFacade workOrderTaskFacade = WorkOrderTaskFacade.getInstance();
        List<WorkOrderTask> workOrderTasks = workOrderTaskFacade.getAllTaskByOrderId(workOrder.getId());
        for (WorkOrderTask task : workOrderTasks) {
            if (task.getAttentionEndDate() == null) {
                pendingTask = task;
                break;
            }
        }

        return pendingTask != null && pendingTask.getTaskAttendantId() == specialistId;
    }

    /**
     * Shows the relationship count in branding colour, using the same span arithmetic as the parts
     * title, and a warning icon when any relationship is still open.
     */
    private View obteinsCellRelations(ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(R.layout.cell_details_order_relations, parent, false);
        row.setLayoutParams(new AbsListView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        TextView txtTitle = (TextView) row.findViewById(R.id.txt_title);
        ImageView imgLogoRelation = (ImageView) row.findViewById(R.id.img_warning);
        String countText = "(" + workOrder.getRelationshipQty() + ")";
        String title = context.getString(R.string.title_relations);
        txtTitle.setText(title + " " + countText, TextView.BufferType.SPANNABLE);
        Spannable s = (Spannable) txtTitle.getText();
        int start = title.length();
        int end = start + countText.length() + 1;
        s.setSpan(new ForegroundColorSpan(colorBranding), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        imgLogoRelation.setVisibility(View.GONE);
        if (workOrder.getRelationshipsOpenQty() > 0) {
            imgLogoRelation.setVisibility(View.VISIBLE);
        }
        return row;

    }

    /**
     * Reuses the parts layout for plain detail rows, hiding its table. Rows for CI configuration
     * (13), additional fields (16) and survey (20) switch from grey to black only when their flags
     * are set. Notes (14) and attachments (15) show a coloured count, and signature (19) shows a
     * tinted check icon when a file exists.
     */
    private View obteinsCellDetail(int positions, ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(R.layout.fragment_order_detail_title_subject, parent, false);
        row.setLayoutParams(new AbsListView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        TextView txtTitle = (TextView) row.findViewById(R.id.txt_title);
        TableLayout layoutTable = (TableLayout) row.findViewById(R.id.tblParts);
        // INVISIBLE keeps the empty table's space in the layout, unlike GONE.
        layoutTable.setVisibility(View.INVISIBLE);

        switch (positions) {
            case 11:
                txtTitle.setText(workOrder.getClientCompany());

                break;
            case 13:
                String stringConfig = "<font color=#D3D3D3>" + context.getString(R.string.title_ci_configuration) + "</font>";
                if (showCIUpdate) {
                    stringConfig = "<font color=#000>" + context.getString(R.string.title_ci_configuration) + "</font>";
                }
                txtTitle.setText(Html.fromHtml(stringConfig));
                break;

            case 14:

                String countText = "(" + comments + ")";
                String title = context.getString(R.string.title_section_notes);
                txtTitle.setText(title + " " + countText, TextView.BufferType.SPANNABLE);
                Spannable s = (Spannable) txtTitle.getText();
                int start = title.length();
                int end = start + countText.length() + 1;
                s.setSpan(new ForegroundColorSpan(colorBranding), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                break;
            case 15:

                countText = "(" + attachments + ")";
                title = context.getString(R.string.title_section_attachment);
                txtTitle.setText(title + " " + countText, TextView.BufferType.SPANNABLE);
                s = (Spannable) txtTitle.getText();
                start = title.length();
                end = start + countText.length() + 1;
                s.setSpan(new ForegroundColorSpan(colorBranding), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 16:
                stringConfig = "<font color=#D3D3D3>" + context.getString(R.string.additional_fields_title_lower_case) + "</font>";
                if (showAdditionalField) {
                    stringConfig = "<font color=#000>" + context.getString(R.string.additional_fields_title_lower_case) + "</font>";
                }
                txtTitle.setText(Html.fromHtml(stringConfig));
                break;
            case 19:
                stringConfig = "<font color=#000>" + context.getString(R.string.title_section_signature) + "</font> ";
                ImageView imagCheck = (ImageView) row.findViewById(R.id.imageCheckSignature);
                // The check icon is only ever made visible here; otherwise it keeps the layout's
                // own visibility.
                if (existFile) {
                    imagCheck.setVisibility(View.VISIBLE);
                    AppUtils.changeColorImage(imagCheck);
                }
                txtTitle.setText(Html.fromHtml(stringConfig));
                break;

            case 20:
                stringConfig = "<font color=#D3D3D3>" + context.getString(R.string.title_section_survey) + "</font>";
                if (showSurvey) {
                    stringConfig = "<font color=#000>" + context.getString(R.string.title_section_survey) + "</font>";
                }
                txtTitle.setText(Html.fromHtml(stringConfig));
                break;

        }

        if (AppUtils.isTablet(context)) {
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }

        return row;
    }

    /**
     * Opens turn-by-turn navigation to the order coordinates. The com.waze app is used only when
     * it is installed and the mode is Car; otherwise the Google Maps activity gets a directions
     * URL with directionModes as the travel flag. If the chosen activity cannot be started, its
     * store page is opened instead.
     */
    private void openWaze() {
        boolean appinstaled = false;

        if (isAppInstalled("com.waze") && transportMode.equals("Car")) {
            appinstaled = true;
        }

        if (appinstaled) {
            try {
                String url = "waze://?ll=" + String.valueOf(workOrder.getLatitude()) + ","
                        + String.valueOf(workOrder.getLongitude()) + "&navigate=yes";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                context.startActivity(intent);
            }
        } else {
            try {
                // directionModes is filled by findVehiculeType while the phone-only controls of
                // row 0 are built, before this button can be tapped.
                String url = "http://maps.google.com/maps?f=d" + "&daddr="
                        + workOrder.getLatitude() + "," + workOrder.getLongitude() + "&dirflg=" + directionModes;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                context.startActivity(intent);
            } catch (ActivityNotFoundException innerEx) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
                context.startActivity(intent);
            }

        }
    }

    /**
     * Tests open, then in-process, then closed-or-cancelled state names and returns the first
     * matching pin; a name matching none of them returns 0.
     */
    private int getImageMapByStatus(State state) {
        int drawableImage = 0;

        if (WorkFlowUtils.validateStateOrderOpen(state.getName())) {
            drawableImage = R.drawable.ic_pin_open;
        } else if (WorkFlowUtils.validateStateOrderProcess(state.getName())) {
            drawableImage = R.drawable.ic_pin;
        } else if (WorkFlowUtils.validateStateOrderCloseCancel(state.getName())) {
            drawableImage = R.drawable.ic_pin_close;
        }

        return drawableImage;
    }

    /**
     * Reports installed when the package manager finds the package, and not installed when it
     * throws NameNotFoundException.
     */
    private boolean isAppInstalled(String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Replaces the order and note count, then refreshes the button against the row 0 views already
     * stored, so row 0 must have been built first. Redrawing afterwards rebuilds every row from
     * the new order.
     */
    public void setWorkOrder(WorkOrder workOrder, int comments) {
        this.workOrder = workOrder;
        this.comments = comments;
        updateBtnStartJobs();
        notifyDataSetChanged();

    }

    /**
     * Replaces all three counts and the parts list together, keeping spareParts and the list size
     * in step for the parts loop.
     */
    public void setCounts(int comments, int attachment, int spareParts, List<WorkOrdersProduct> listParts) {
        this.comments = comments;
        this.attachments = attachment;
        this.spareParts = spareParts;
        this.listPart = listParts;
        notifyDataSetChanged();

    }

    /**
     * Toggles the signature check icon on the next redraw.
     */
    public void setExistFile(boolean existFile) {
        this.existFile = existFile;
        notifyDataSetChanged();

    }

    /**
     * Must be called before row 0 is built or tapped, since updateBtnStartJobs and the map and
     * button taps call this listener directly.
     */
    public void setOnClickListener(OnClickListener onChangedListener) {
        this.onChangedListener = onChangedListener;
    }

    /**
     * Callbacks to the hosting screen: start or close the order through a transition id and
     * display name, open the map detail, or change the host's own state buttons when the
     * specialist cannot act.
     */
    public interface OnClickListener {
        void changeToStart(long stateMachineId, String displayName);

        void changeToClosed(long stateMachineId, String displayName);

        void callMapDetail();

        void changeVisibilityBtnStates();

    }

    /**
     * Marks the chain running before the first run, so the immediate run can repost itself every
     * 60000 ms and nested calls stay no-ops.
     */
    private void startTimer() {
        if (!isRunning) {
            isRunning = true;
            mStatusChecker.run();

        }
    }

    /**
     * Ends the per-minute chain by removing the pending post; while an order is in progress and
     * this is never called, the chain keeps reposting.
     */
    public void stopTimer() {
        if (isRunning) {
            isRunning = false;
            mHandler.removeCallbacks(mStatusChecker);
        }
    }

    /**
     * One timer tick: recompute the remaining time, then rebuild the rows so row 6 shows it.
     */
    private void updateTimeJobAdapter() {
        updateTimeAttentionOrder();
        notifyDataSetChanged();

    }

    /**
     * Updates the grey or black state of the additional fields (16) and CI configuration (13) rows
     * on the next redraw.
     */
    public void updateCellAddFieldsAndCIUpdate(boolean showAddFields, boolean showCiUpdate) {
        this.showAdditionalField = showAddFields;
        this.showCIUpdate = showCiUpdate;
        notifyDataSetChanged();
    }

}
