package com.lanrolin.db;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Row of "gallipot" (GallipotDao) in the offline password database: the password, encrypted, under the key GallipotUtil.getKey derives from the network.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class Gallipot {
    private Long id;
    private String key;
    private String password;
}
