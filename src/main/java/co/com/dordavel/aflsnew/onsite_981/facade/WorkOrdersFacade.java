/*
 * Forwards work order actions to the WorkOrders singleton. Orders can be added, fetched by id and
 * updated in several ways. Summaries can be read for today's in-process orders, all in-process
 * orders and every order, and summaries can be searched by text. Summaries can also be listed and
 * paged through the IDataArrayLoader overloads. Each update variant reaches a different method on
 * the business rule, so the choice of method decides which fields change. setObserver registers a
 * java.util.Observer on the shared singleton.
 */
package co.com.dordavel.aflsnew.onsite_981.facade;

import co.com.dordavel.aflsnew.onsite_981.businessrule.WorkOrders;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrder;
import co.com.dordavel.aflsnew.onsite_981.entity.WorkOrderSummary;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IDataArrayLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observer;

public class WorkOrdersFacade implements IDataArrayLoader<WorkOrderSummary> {
	private WorkOrders workOrdersBR;

	public WorkOrdersFacade() {
		this.workOrdersBR = WorkOrders.getInstance();
	}

	public long add(WorkOrder workOrder) {
		return workOrdersBR.add(workOrder);
	}

	/**
	 * Any exception from the lookup is passed on unchanged to the caller.
	 */
	public WorkOrder get(long id) throws Exception {
		return this.workOrdersBR.get(id);
	}

	public ArrayList<WorkOrderSummary> getTodayInProcessWorkOrders() {
		return workOrdersBR.getTodayInProcessWorkOrders();
	}

	public ArrayList<WorkOrderSummary> getOrderInProcessWorkOrders() {
		return workOrdersBR.getInProcessWorkOrders();
	}

	public ArrayList<WorkOrderSummary> getAllWorkOrdersList() {
		return workOrdersBR.getAllWorkOrdersList();
	}

	/**
	 * Unlike list(orderId, offset, limit), this passes the order id on together with the paging
	 * values.
	 */
	public List<WorkOrderSummary> getAllOrder(long orderId, int offset, int limit) {
		return workOrdersBR.getAllOrder(orderId, offset, limit);
	}

	@Override
	public List<WorkOrderSummary> list() {
		return workOrdersBR.list();
	}

	@Override
	public List<WorkOrderSummary> list(long orderId) {
		return workOrdersBR.list(orderId);
	}

	@Override
	public List<WorkOrderSummary> list(long orderId, int offset, int limit) {
		// Only offset and limit reach the business rule; orderId is not passed on.
		return workOrdersBR.list(offset, limit);
	}

	@Override
	public List<WorkOrderSummary> list(int offset, int limit) {
		return null;
	}

	public ArrayList<WorkOrderSummary> searchWorkOrders(String filterText) {
		return workOrdersBR.searchWorkOrders(filterText);
	}

	public void setObserver(Observer observer) {
		WorkOrders.getInstance().addObserver(observer);
	}

	/**
	 * Changes the order's state through updateState using the action text and returns the
	 * WorkOrder that call gives back.
	 */
	public WorkOrder update(WorkOrder workOrder, String action) {
		return workOrdersBR.updateState(workOrder, action);
	}

	/**
	 * Despite its name, this only calls updateDatesAttention, not the general update.
	 */
	public void updateWorkOrder(WorkOrder workOrder){
        workOrdersBR.updateDatesAttention(workOrder);
	}

	/**
	 * Goes to the plain update of the business rule, unlike the two-argument overload, which goes
	 * through updateState.
	 */
	public void update(WorkOrder order) {
		workOrdersBR.update(order);
	}

	/**
	 * Needs only the order id and the date, so no WorkOrder object is required.
	 */
	public void updateChangeStateDate(long id, Date changeStateDate) {
		workOrdersBR.updateChangeStateDate(id, changeStateDate);
	}

}
