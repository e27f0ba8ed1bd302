/*
 * Thread that sleeps one millisecond, passes any exception from that sleep to the scheduler's
 * logger, then calls scheduleNext on its GarteVik.
 */
package app.gartevik;

public final class GarteVikThread extends Thread {

    public final GarteVik scheduler;

    public GarteVikThread(GarteVik scheduler) {

        super();
        this.scheduler = scheduler;
    }

    @Override
    public final void run() {

        GarteVik scheduler = this.scheduler;

        try {

            Thread.sleep(1);

        } catch (Exception e) {

            scheduler.logger.e(e);
        }

        scheduler.scheduleNext();
    }
}
