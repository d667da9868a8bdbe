package se.dravavia.tesapp.tesrest.tes.connection.connectionstate;

import se.dravavia.tesapp.tesrest.tes.TesService;

/**
 * A connection state that has a REST client.
 */
public interface HasService {

    TesService getTesService();
}
