{"status":1,"egg":2}
