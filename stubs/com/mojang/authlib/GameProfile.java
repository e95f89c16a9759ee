// Stand-in for authlib's GameProfile (authlib is served by no registry here): a player's id and name.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
