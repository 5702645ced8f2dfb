/*
 * Forwards review work to the Reviews singleton, fetched once in the constructor. Reviews can be
 * created from text, a user id and a tarId, stored whole, listed and paged per order, and counted.
 * setObserver attaches a java.util.Observer to the shared singleton, so every facade instance
 * notifies through the same list.
 */
package co.com.dordavel.aflsnew.onsite_981.facade;

import co.com.dordavel.aflsnew.onsite_981.businessrule.Reviews;
import co.com.dordavel.aflsnew.onsite_981.entity.Review;
import co.com.dordavel.aflsnew.onsite_981.interfaces.IDataArrayLoader;

import java.util.List;
import java.util.Observer;

public class ReviewsFacade implements IDataArrayLoader<Review> {
    private Reviews reviews;
    public ReviewsFacade() {
        this.reviews = Reviews.getInstance();
    }

    /**
     * Builds and stores a review from its parts and returns the Review object, while the other
     * overload takes a built review and returns a long.
     */
    public Review add(String revText, long userId, int tarId) {
        return reviews.add(revText,userId,tarId);
    }

    public long add(Review review) {
        return reviews.add(review);
    }

    @Override
    public List<Review> list(long orderId) {
        return reviews.list(orderId);
    }

    @Override
    public List<Review> list(long orderId, int offset, int limit) {
        // Pages within one order: offset and limit are passed unchanged together with the order
        // id.
        return reviews.list(orderId, offset, limit);
    }

    public void setObserver(Observer observer) {
        Reviews.getInstance().addObserver(observer);
    }

    @Override
    public List<Review> list() {
        return null;
    }

    @Override
    public List<Review> list(int offset, int limit) {
        return null;
    }

    public int count(long orderId){
        return reviews.count(orderId);
    }
}
